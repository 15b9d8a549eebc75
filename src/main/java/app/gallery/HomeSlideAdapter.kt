/*
 * Shows home slides as photo items, each SlideItem wrapping a HomeSlide and inflating the
 * item_slide layout. Binding loads the slide photo through Glide from a local path or a URL, using
 * one set of request options shared by all items. A slide without a photo URL gets a plain
 * background and a cleared image instead. A click on an item passes its slide to every registered
 * listener.
 */
package app.gallery

import android.view.View
import androidx.fragment.app.Fragment
import app.adapter.SectionedAdapter
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.TypefaceUtils.memoryScale
import app.files.FileCache.localPathOrUrl
import app.list.BaseListItem
import app.list.ListItem
import ui.adapter.ChooserItemData as BaseViewHolder
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import ui.adapter.ChooserItemData
import listeners.HomeSlideListener
import ui.adapter.ExpandableAdapter

internal class HomeSlideAdapter(context: Fragment) : SectionedAdapter<HomeSlideAdapter.SlideItem>(context) {

    companion object {
        /**
         * Built once and shared by every bind: sizeMultiplier scales the decoded size by
         * memoryScale, RGB_565 uses two bytes per pixel instead of four, and the error drawable
         * shows when a load fails.
         */
        private val glideOptions: com.bumptech.glide.request.RequestOptions = com.bumptech.glide.request.RequestOptions()
                .sizeMultiplier(memoryScale)
                .format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .error(R.drawable.placeholder_photo_error)

        fun getGlideOptions(): com.bumptech.glide.request.RequestOptions = Companion.glideOptions
    }

    /**
     * A listener added twice is notified only once, and the order of notification is not defined.
     */
    val photoListeners = HashSet<HomeSlideListener>()

    inner class SlideItem : BaseListItem<HomeSlide, ChooserItemData> {
        constructor(pos: Int) : super(true, pos)
        constructor(slide: HomeSlide) : super(slide)

        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            return SlideViewHolder(itemView, adapter, false)
        }

        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData {
            return SlideViewHolder(itemView, adapter, true)
        }

        override fun getLayoutResInternal(): Int = R.layout.item_slide

        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: ChooserItemData, position: Int, payloads: List<*>) {
            // The cast holds because both holder factories above return SlideViewHolder.
            holder as SlideViewHolder

            val photo = content().photo()
            // Clearing the bitmap keeps a recycled holder from showing the previous slide's photo
            // when this slide has none.
            if (photo?.url() == null) {
                holder.photoView.setBackgroundColor(holder.photoView.context.getColorCompat(R.color.background))
                holder.photoView.setImageBitmap(null)
            } else {
                holder.photoView.set(
                        getRequestManager(holder.photoView.context)
                                .load(localPathOrUrl(photo.asDocument()))
                                .apply(getGlideOptions())
                )
            }
        }
    }

    override fun onListItemClick(other: SlideItem, otherPos: Int): Boolean {
        val slide = (other as SlideItem).content()
        // Each registered listener gets the same slide, and false is returned after all have been
        // called.
        photoListeners.forEach { it.onSlideClicked(slide) }
        return false
    }

    @Suppress("unused")
    fun createSlideItem(slide: HomeSlide): SlideItem = SlideItem(slide)

    class SlideViewHolder(itemView: View, adapter: ExpandableAdapter<*>, isEmpty: Boolean) :
            BaseViewHolder(itemView, adapter) {
        val photoView: TalrerelImageView = itemView.findViewById(R.id.item_slide_photo)

        init {
            // Only non-empty holders get the fixed slide height; empty ones keep whatever height
            // the layout gives them.
            if (!isEmpty) {
                itemView.layoutParams.height = itemView.resources.getDimensionPixelOffset(
                        R.dimen.homeslides_recyclers_item_height
                )
            }
        }
    }
}
