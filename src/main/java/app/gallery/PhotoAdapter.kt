package app.gallery

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Photo
import app.adapter.SectionedAdapter
import ui.adapter.ExpandableAdapter
import app.files.FileCache
import com.bumptech.glide.load.DecodeFormat
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import ui.adapter.ChooserItemData as BaseViewHolder
import app.list.BaseListItem
import app.list.ListItem
import listeners.StringIndexListener
import com.bumptech.glide.request.RequestOptions as GlideOptions
import app.util.ScaleType
import ui.adapter.ChooserItemData as BaseHolder
import ui.widgets.TintableButton

/**
 * An adapter for simple photo item : a photo
 */
class PhotoAdapter(context: Fragment) : SectionedAdapter<ListItem<*, *>>(context) {

    //region Properties
    //****************************************************************************************************************//

    /**
     * Photo index with its url
     */
    class IndexedUrl(index: Int, url: String) : Pair<Int, String>(index, url), Comparable<IndexedUrl> {

        /**
         * Ordering uses the index only and ignores the URL, which matches equals and hashCode.
         */
        override fun compareTo(other: IndexedUrl): Int =
                when {
                    this.first < other.first -> -1
                    this.first == other.first -> 0
                    else -> 1
                }

        /**
         * Equality uses the exact class and the index. For example, (2, "a") equals (2, "b"), and
         * no subclass instance is ever equal.
         */
        override fun equals(other: Any?): Boolean =
                other != null
                        && other.javaClass == IndexedUrl::class.java
                        && this.first == (other as IndexedUrl).first

        /**
         * The hash is the index itself, which is consistent with equals.
         */
        override fun hashCode(): Int = this.first
    }

    /**
     * Photo selection is on / off
     */
    private var showSelection: Boolean = true

    //endregion

    //region Configuration
    //****************************************************************************************************************//

    /**
     * The height (or width) of the photo item.
     * If set, the associated dimension of the item is fixed
     */
    var size: Int = 0
    /**
     * The width if true, else the height
     */
    private var fixedWidth: Boolean = false
    /**
     * The listeners of the adapter to be called on item updates
     */
    val listeners: MutableSet<StringIndexListener> = HashSet()

    /**
     * The style applied to the photos
     */
    private var photoStyle: ScaleType = ScaleType.FIT_CENTER

    /**
     * The quality of the photos
     */
    private var quality: Bitmap.Config = Bitmap.Config.RGB_565

    /**
     * The configuration for the layout
     */
    private var layoutConfig: ViewStyleHelper.StyleParams? = null

    /**
     * @inheritDoc
     */
    override fun onListItemClick(item: ListItem<*, *>, position: Int): Boolean {
        // Call listeners
        this.listeners.forEach { it.onValueChanged((item as PhotoItem).content().second, position) }
        // A removal request only notifies the listeners with the item's path or URL and its
        // position. It always returns false, so the item stays. Every item is assumed to be a
        // PhotoItem.
        return false
    }

    //endregion

    //region Builder
    //----------------------------------------------------------------------------------------------------------------//

    /**
     * Applies a photo style to the adapter
     *
     * @param photoStyle the style to set
     * @return the current adapter
     */
    fun withPhotoStyle(photoStyle: ScaleType): PhotoAdapter {
        this.photoStyle = photoStyle
        // The field is changed before the diff is dispatched, so any rebind it causes sees the new
        // style.
        this.notifyAllChanged()
        return this
    }

    /**
     * Applies a quality configuration on the adapter
     *
     * @param quality a quality to be applied
     * @return the current adapter
     */
    fun withQuality(quality: Bitmap.Config): PhotoAdapter {
        this.quality = quality
        // Set before dispatching so rebinds use the new quality.
        this.notifyAllChanged()
        return this
    }

    /**
     * Disables the photo selection feature
     * @return this
     */
    fun withoutSelection(): PhotoAdapter {
        this.showSelection = false
        // Set before dispatching so rebinds hide the selection view.
        this.notifyAllChanged()
        return this
    }

    //endregion

    //region Public API
    //****************************************************************************************************************//
    /**
     * Prepares an item
     * set the basic configuration of the item
     *
     * @param position the position of the document in the adapter
     * @return the photo item to be added
     */
    fun createItem(position: Int, photo: Photo): PhotoItem =
            PhotoItem(IndexedUrl(position, FileCache.localPathOrUrl(photo.asDocument())!!))

    //endregion

    //region Items
    //****************************************************************************************************************//

    /**
     * An expandable list item for simple photo items
     */
    inner class PhotoItem(c: IndexedUrl) : BaseListItem<IndexedUrl, BaseHolder>(c) {
        /**
         * @inheritDoc
         */
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): BaseHolder {
            return PhotoViewHolder(itemView, adapter)
        }

        /**
         * @inheritDoc
         */
        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: BaseHolder, position: Int, payloads: List<*>) {
            val viewHolder = holder as PhotoViewHolder
            val photoPathOrUrl = this.content().second

            // Display or not the check view
            if (showSelection) {
                viewHolder.selectionView.visibility = View.VISIBLE
            } else {
                viewHolder.selectionView.visibility = View.GONE
            }
            // Handle custom size
            if (this@PhotoAdapter.size > 0) {
                // Only a size above 0 is applied, and it fixes one dimension: width when
                // fixedWidth is true, otherwise height.
                val lp = viewHolder.itemView.layoutParams
                if (fixedWidth) {
                    lp.width = this@PhotoAdapter.size
                } else {
                    lp.height = this@PhotoAdapter.size
                }
                // The params are assigned back because mutating them alone does not request a new
                // layout.
                viewHolder.itemView.layoutParams = lp
            }
            // The lookup cannot miss, because every ScaleType is filled in at class load. RGB_565
            // quality decodes as RGB_565 and any other config decodes as ARGB_8888.
            viewHolder.photoView.set(
                    getRequestManager(viewHolder.photoView.context)
                            .load(photoPathOrUrl)
                            .apply(GLIDE_OPTIONS[this@PhotoAdapter.photoStyle]!!
                                    .format(if (quality == Bitmap.Config.RGB_565) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888))
            )
        }

        /**
         * @inheritDoc
         */
        override fun getLayoutResInternal(): Int {
            return R.layout.item_simple_photo
        }

        /**
         * @inheritDoc
         */
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): BaseHolder {
            return PhotoViewHolder(itemView, adapter)
        }
    }

    /**
     * A view holder for simple photo item type
     */
    inner class PhotoViewHolder(
            itemView: View,
            adapter: ExpandableAdapter<*>
    ) : BaseViewHolder(itemView, adapter) {
        /**
         * Views are found on first access, not at construction.
         */
        val photoView: TalrerelImageView by lazy {
            itemView.findViewById<TalrerelImageView>(R.id.item_simple_photo_photo)
        }
        val selectionView: View by lazy { itemView.findViewById<View>(R.id.item_selection) }

        /**
         * layoutConfig is read only when a holder is created, so later changes affect new holders
         * only.
         */
        init {
            // Configure the layout if required
            layoutConfig?.let {
                // The padding is four times the stroke width. For example, a stroke of 2 gives a
                // padding of 8 on every side.
                val margin = it.strokeWidth * 4
                this.itemView.setPadding(margin, margin, margin, margin)
                if (this.itemView is TintableButton) {
                    ViewStyleHelper.applyButtonStyle(
                            null,
                            this.itemView as TintableButton,
                            it
                    )
                }
            }
        }
    }

    //endregion

    //region Constants
    //****************************************************************************************************************//

    companion object {
        /**
         * Built once for all adapters, with one entry per ScaleType.
         */
        private val GLIDE_OPTIONS: HashMap<ScaleType, GlideOptions> = HashMap()

        init {
            for (style in ScaleType.values()) {
                // Every style shares the no-photo placeholder and the same memory-based size
                // multiplier.
                GLIDE_OPTIONS[style] = GlideUtils
                        .getRequestOptions(style)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .sizeMultiplier(TypefaceUtils.memoryScale)
            }
        }
    }

    //endregion
}
