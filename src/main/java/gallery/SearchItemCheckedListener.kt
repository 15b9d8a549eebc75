package gallery

import android.widget.CompoundButton
import app.gallery.SearchItemAdapter
import app.list.ListItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic

/**
 * Sets a basic search item from its switch and asks the listener to update the list, like
 * SearchItemAdapter.SearchTextWatcher does for string items.
 */
class SearchItemCheckedListener(
    private val searchAdapter: SearchItemAdapter,
    private val viewHolder: SearchItemAdapter.SearchItemViewHolder,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        val item = (searchAdapter.getItem(viewHolder.adapterPosition())!! as ListItem<*, *>).content() as SearchItem?
        if (item != null && item.type() == SearchItem.SearchItemType.BASIC) {
            val basicItem = item as SearchItemBasic
            basicItem.setValue(isChecked)
            // The switch's tag joins, or leaves, the search group of the item's position.
            if (isChecked) searchAdapter.shadeSearch!!.addTag(basicItem.position.toLong(), basicItem.tag().id())
            else searchAdapter.shadeSearch!!.removeTag(basicItem.position.toLong(), basicItem.tag().id())
            searchAdapter.listener.onSearchUpdated()
        }
    }
}
