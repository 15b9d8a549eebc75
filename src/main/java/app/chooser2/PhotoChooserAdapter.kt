package app.chooser2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.deeplink.GlideUtils.getRequestOptions
import ui.adapter.ChooserItemData
import app.list.BaseListItem
import app.list.ListItem
import app.util.ScaleType
import ui.adapter.ChooserItemData as ItemViewHolder
import com.bumptech.glide.request.BaseRequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import ui.adapter.ExpandableAdapter

abstract class PhotoChooserAdapter<T : Comparable<T>>(
    context: Fragment,
    val horizontal: Boolean
) : SectionedAdapter<ListItem<T, out ChooserItemData>>(context) {

    companion object {
        /**
         * Glide options, one for each ScaleType, used to load the photos of the items.
         */
        val glideOptions = HashMap<ScaleType, BaseRequestOptions<*>>()

        /**
         * Filled once for every ScaleType, so a lookup by any photoStyle finds an entry.
         */
        init {
            ScaleType.values().forEach {
                // Photos load at three quarters of the target size; the no-photo placeholder shows
                // while loading and a separate one on error.
                glideOptions[it] = getRequestOptions(it).sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }

    /**
     * The photoStyle according to which the photos should be displayed.
     */
    var photoStyle: ScaleType = ScaleType.FIT_CENTER

    abstract inner class CategoryViewHolder<VIEWHOLDER : BaseViewHolder> : BaseListItem<T, VIEWHOLDER> {

        /**
         * @param content       the category's content.
         */
        constructor(content: T) : super(content)

        constructor(level: Int, isCollapsible: Boolean) : super(true, level, isCollapsible)

        final override fun getLayoutResInternal(): Int {
            return R.layout.item_part_chooser_category
        }
    }

    /**
     * Base ViewHolder class, contains the minimal required functionality for a ViewHolder
     * used inside the ChooserAdapter.
     */
    abstract class BaseViewHolder(
        val view: View,
        adapter: ExpandableAdapter<*>
    ) : ItemViewHolder(view, adapter, false)

    /**
     * The viewholder class for all the other items.
     */
    abstract class ChooserViewHolder(
        view: View,
        adapter: ExpandableAdapter<*>,
        horizontal: Boolean
    ) : BaseViewHolder(view, adapter) {

        /**
         * The view belonging to the Part's name.
         */
        val titleView: TextView = view.findViewById(R.id.item_part_chooser_title)

        /**
         * The TalrerelImageView belonging to the chooser item's photo.
         */
        val photoView: TalrerelImageView = view.findViewById(R.id.item_chooser_photo)

        /**
         * The item has a fixed size across the list and fills the parent the other way: horizontal
         * lists fix the width, vertical lists fix the height.
         */
        init {
            val size = view.resources
                .getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            if (horizontal) {
                // Requires the inflated view to already carry layout params.
                view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view.layoutParams.width = size
            } else {
                view.layoutParams.height = size
                view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    class EmptyViewHolder(view: View, adapter: ExpandableAdapter<*>) : BaseViewHolder(view, adapter)
}
