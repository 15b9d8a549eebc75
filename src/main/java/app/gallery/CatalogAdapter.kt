/*
 * Shows Catalog objects as clickable cells in a sectioned list and notifies registered listeners
 * when one is clicked. Each CatalogItem inflates the catalog layout and sizes its view along the
 * axis chosen by horizontal. It then binds the catalog name and a Glide-loaded thumbnail into a
 * CatalogViewHolder. Request options for each ScaleType are built once in the companion, shared by
 * every adapter instance, and picked at bind time by the catalog's thumbnail style.
 */
package app.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import ui.adapter.ChooserItemData
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.files.FileCache
import app.list.BaseListItem
import app.list.ListItem
import app.util.ScaleType
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Photo
import listeners.CatalogListener
import ui.adapter.ExpandableAdapter
import ui.adapter.ChooserItemData as BaseViewHolder

class CatalogAdapter(context: Fragment,
                     horizontal: Boolean
) : SectionedAdapter<ListItem<*, *>>(context) {

    /**
     * Each registered listener gets every clicked catalog; being a HashSet, a listener added twice
     * is kept once, and the notification order is unspecified.
     */
    val listeners: HashSet<CatalogListener> = HashSet()
    /**
     * Read when each view holder is created: true makes fixed-width cells that fill the height,
     * false makes fixed-height cells that fill the width.
     */
    val horizontal: Boolean = horizontal

    /**
     * Called when a list item has been selected.
     * @return true if the selection consumed.
     */
    override fun onListItemClick(item: ListItem<*, *>, position: Int): Boolean {
        // The adapter must hold only CatalogItems, since any other item fails this cast with a
        // ClassCastException.
        item as CatalogItem
        for (listener in listeners) {
            listener.onCatalogChanged(item.content as Catalog)
        }
        return false
    }

    class CatalogViewHolder(itemView: View, adapter: ExpandableAdapter<*>,
                            isEmpty: Boolean
    ) : BaseViewHolder (itemView, adapter) {
        /**
         * Empty holders leave both views null, and binding uses safe calls on them, so nothing is
         * drawn into an empty cell.
         */
        val nameView: TextView? = if (isEmpty) null else itemView.findViewById(R.id.item_catalog_name)
        val backgroundImage: TalrerelImageView? = if (isEmpty) null else itemView.findViewById(R.id.item_catalog_background)
    }

    inner class CatalogItem : BaseListItem<Catalog, ChooserItemData> {
        constructor(catalog: Catalog) : super(catalog)

        constructor(section: Boolean,
                    sectionS: Int,
                    stickyHeaders: Boolean
        ) :super (section, sectionS, stickyHeaders)

        override fun getLayoutResInternal(): Int = R.layout.item_catalog

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, view: View
        ): ChooserItemData {
            return CatalogViewHolder(view, adapter, true)
        }

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, view: View
        ): ChooserItemData {
            // One dimension serves both orientations, e.g. a 120px value gives a 120px-wide,
            // full-height cell when horizontal and a full-width, 120px-tall cell otherwise.
            val size: Int = this@CatalogAdapter.requireContext()
                .resources.getDimensionPixelOffset(R.dimen.catalog_recyclers_item_height)
            if (horizontal) {
                view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                view.layoutParams.width = size
            } else {
                view.layoutParams.height = size
                view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            return CatalogViewHolder(view, adapter, false)
        }

        override fun bindViewHolderInternal(
            adapter: ExpandableAdapter<*>,
            holder: ChooserItemData,
            position: Int,
            payloads: List<*>
        ) {
            holder as CatalogViewHolder
            holder.nameView?.text = (content as Catalog).name
            val photo: Photo? = (content as Catalog).photo()
            if (photo != null) {
                var request = getRequestManager(holder.backgroundImage?.context)
                    .load(FileCache.localPathOrUrl(photo.asDocument()))
                // The companion map has an entry for every ScaleType value, so this !! lookup
                // succeeds for any style.
                request = request.apply(photoOptions[
                    (content as Catalog).catalogThumbnailPhotoStyle()
                ]!!)
                if (holder.backgroundImage != null) {
                    holder.backgroundImage.set(
                        GlideUtils.applyPhotoStyle(
                            request, holder.backgroundImage,
                            (content as Catalog).catalogThumbnailPhotoStyle())
                    )
                }
            } else {
                // Catalogs without a photo get the placeholder directly, replacing any image left
                // in a recycled view.
                holder.backgroundImage?.setImageResource(R.drawable.placeholder_no_photo)
            }
        }
    }

    companion object {
        /**
         * Filled once when the class is initialised: RGB_565 uses two bytes per pixel instead of
         * four but drops alpha, and sizeMultiplier scales the decoded size by memoryScale.
         */
        private val photoOptions = HashMap<ScaleType, RequestOptions>()
        init {
            for (scaleType in ScaleType.values()) {
                photoOptions[scaleType] = (GlideUtils
                    .getRequestOptions(scaleType)
                    .sizeMultiplier(TypefaceUtils.memoryScale)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(R.drawable.placeholder_no_photo) as RequestOptions)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
