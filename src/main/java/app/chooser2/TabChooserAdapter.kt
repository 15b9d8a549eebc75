/*
 * Lists menu tabs and reports a tapped tab's MenuItem2 to the single ItemSelectionListener given
 * at construction. Each TabItem supplies both a full and an empty holder type, and binding fills
 * only the full one. What it shows comes from the menu item's visible and selected flags.
 */
package app.chooser2

import android.view.View
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.configurator.menu.MenuItem2
import app.list.BaseListItem
import app.list.ListItem
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import ui.adapter.ChooserItemData as BaseViewHolder
import listeners.ItemSelectionListener
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData

class TabChooserAdapter(
    fragment: Fragment,
    private val listener: ItemSelectionListener
) : SectionedAdapter<TabChooserAdapter.TabItem>(fragment) {

    override fun onListItemClick(item: TabItem, position: Int): Boolean {
        // Every item in this adapter must have non-null content. Missing content throws.
        listener.onSelect(item.content!!)
        // Always returns true once the listener has been called.
        return true
    }

    open class TabViewHolder(
        val view: View,
        adapter: ExpandableAdapter<*>
    ) : BaseViewHolder(view, adapter)

    class TabContentViewHolder(
        view: View,
        adapter: ExpandableAdapter<*>
    ) : TabViewHolder(view, adapter) {
        /**
         * Looked up eagerly, so a layout without these ids fails when the holder is constructed.
         */
        val title: TalrerelTextView = view.findViewById<TalrerelTextView>(R.id.item_chooser_tab_title)!!
        val icon: TalrerelImageView = view.findViewById<TalrerelImageView>(R.id.item_chooser_tab_icon)!!
    }

    class EmptyTabViewHolder(
        view: View,
        adapter: ExpandableAdapter<*>
    ) : TabViewHolder(view, adapter)

    class TabItem(menuItem: MenuItem2) : BaseListItem<MenuItem2, TabViewHolder>(menuItem) {
        override fun getLayoutResInternal() = R.layout.item_chooser_tab

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View) =
            TabContentViewHolder(view, adapter)

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View) =
            EmptyTabViewHolder(view, adapter)

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            viewHolder: TabViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // An EmptyTabViewHolder is left untouched by binding.
            if (viewHolder is TabContentViewHolder) {
                val menuItem = content!!
                // An item that is not visible is still bound, but its title is set to null.
                viewHolder.title.text = if (menuItem.visible) menuItem.label else null
                // The icon shows only when the item is selected and has an icon id. For example, a
                // selected item with an id shows that image, while an unselected item hides the
                // icon whatever its id.
                val iconRes = if (menuItem.selected) menuItem.iconResId else null
                if (iconRes != null) {
                    viewHolder.icon.setImageResource(iconRes)
                    viewHolder.icon.visibility = View.VISIBLE
                } else {
                    viewHolder.icon.visibility = View.GONE
                }
            }
        }
    }
}
