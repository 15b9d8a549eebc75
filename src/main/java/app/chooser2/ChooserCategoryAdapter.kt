/*
 * Shows part-chooser categories as cells with a title and an optional photo, and passes each
 * clicked category to every registered result listener. The item factory builds each cell's holder
 * with rounded, clipped corners. When a cell is bound, it sets the title, shows or hides the
 * photo, moves the title's top anchor to match, and loads the photo through Glide with the shared
 * options for the adapter's current photoStyle. Items built without content get a plain
 * EmptyViewHolder.
 */
package app.chooser2

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.configurator3.PartChooser
import app.deeplink.RoundedOutlineProvider
import app.deeplink.GlideUtils
import ui.adapter.ChooserItemData
import app.list.ListItem
import com.talrerel.quadenix.android.acova.R
import listeners.ResultListener
import ui.adapter.ExpandableAdapter

/**
 * An adapter displaying the chooser categories with their name and photo.
 */
class ChooserCategoryAdapter(
    context: Fragment,
    horizontal: Boolean
) : PhotoChooserAdapter<PartChooser.ChooserCategory>(context, horizontal) {

    /**
     * Set of listeners that are notified with the content of the given item.
     */
    val listeners: HashSet<ResultListener> = HashSet()

    /**
     * Hands the clicked item's content to each listener in HashSet iteration order, so listeners
     * run in no defined order. The result is false whether or not any listener is registered.
     */
    override fun onListItemClick(
        selected: ListItem<PartChooser.ChooserCategory, out ChooserItemData>,
        level: Int
    ): Boolean {
        for (listener in listeners) {
            listener.onResultReceived(selected.content())
        }
        return false
    }

    /**
     * Item displaying a chooser category with its name and optional photo.
     */
    inner class ChooserItemFactory : CategoryViewHolder<BaseViewHolder> {

        /**
         * @param content       the category's content.
         */
        constructor(content: PartChooser.ChooserCategory) : super(content)

        /**
         * Builds an item with no content, from its nesting level and collapsible flag only.
         */
        constructor(level: Int, isCollapsible: Boolean) : super(level, isCollapsible)

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: BaseViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // Any other holder type, such as EmptyViewHolder, is left as it was.
            if (holder is ChooserItemViewHolder) {
                consumePendingPosition(position)

                // Set the title
                holder.titleView.text = content!!.name

                // Set the photo
                val photoPath: String? = content!!.imageUrl
                // A null imageUrl hides the photo with GONE, so it takes no space and the title
                // moves up to fill the cell.
                holder.photoView.visibility =
                    if (photoPath == null) View.GONE else View.VISIBLE

                // Set the layout
                val params = holder.titleView.layoutParams as ConstraintLayout.LayoutParams
                // Holders are recycled, so both branches must set both top constraints. Clearing
                // the unused one leaves the title with a single top anchor: below the photo when
                // there is one, at the parent's top when there is not.
                if (photoPath != null) {
                    params.topToTop = ConstraintLayout.LayoutParams.UNSET
                    params.topToBottom = R.id.item_chooser_photo
                } else {
                    params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                }

                if (photoPath != null) {
                    val glide = getRequestManager(holder.photoView.context)
                    // glideOptions holds one entry for every ScaleType, filled in the companion
                    // init, so the lookup for photoStyle cannot return null. Those options also
                    // give the no-photo placeholder and the error drawable.
                    holder.photoView.set(
                        glide
                            .load(photoPath)
                            .apply(PhotoChooserAdapter.glideOptions[photoStyle]!!)
                            .let { GlideUtils.applyPhotoStyle(
                                it,
                                holder.photoView,
                                photoStyle,
                                true,
                                0
                            ) }
                    )
                } else {
                    // Clears any image left in a recycled holder from an earlier binding.
                    holder.photoView.setImageDrawable(null)
                }

            }
        }

        override fun createViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View
        ): BaseViewHolder {
            // The corner radius comes from a dimension resource in whole pixels and is turned into
            // a float for the outline provider.
            val radius = view.resources
                .getDimensionPixelOffset(R.dimen.cells_rounding_discreet).toFloat()
            view.outlineProvider = RoundedOutlineProvider(radius)
            // Without clipping, the rounded outline only shapes the shadow, and the content would
            // still draw square corners.
            view.clipToOutline = true
            // The holder's constructor sizes the cell: a fixed width and full height when
            // horizontal, else a fixed height and full width.
            return ChooserItemViewHolder(
                view,
                adapter,
                horizontal
            )
        }

        override fun createEmptyViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            view: View
        ): BaseViewHolder {
            return EmptyViewHolder(view, adapter)
        }
    }

    /**
     * A ViewHolder displaying a chooser item with its name and optional photo.
     */
    class ChooserItemViewHolder(
        view: View,
        adapter: ExpandableAdapter<*>,
        horizontal: Boolean
    ) : PhotoChooserAdapter.ChooserViewHolder(view, adapter, horizontal)
}
