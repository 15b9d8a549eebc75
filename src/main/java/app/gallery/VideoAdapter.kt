/*
 * Shows Video entries as rows with a name and a photo loaded through Glide, on top of
 * SectionedAdapter. VideoItem binds each row using the Glide options for photoStyle, taken from a
 * table built once for all ScaleType values. A click on a row hands its Video to videoListener
 * when one is set.
 */
package app.gallery

import app.deeplink.TypefaceUtils.getColorCompat
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ui.adapter.ChooserItemData as BaseViewHolder
import app.adapter.SectionedAdapter
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.deeplink.ViewStyleHelper
import app.list.BaseListItem
import app.list.ListItem
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Video
import listeners.VideoListener
import ui.adapter.ChooserItemData
import ui.adapter.ExpandableAdapter

class VideoAdapter(context: Fragment) : SectionedAdapter<ListItem<*, *>>(context) {

    class VideoViewHolder(itemView: View, adapter: ExpandableAdapter<*>) : BaseViewHolder(itemView, adapter) {
        internal val nameView: TextView = itemView.findViewById(R.id.item_video_name)
        internal val photoView: TalrerelImageView = itemView.findViewById(R.id.item_video_photo)
    }

    internal inner class VideoItem(item: Video) : BaseListItem<Video, ChooserItemData>(item) {
        override fun getLayoutResInternal(): Int = R.layout.item_video
        override fun createEmptyViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = VideoViewHolder(itemView, adapter)
        override fun createViewHolderInternal(adapter: ExpandableAdapter<*>, itemView: View): ChooserItemData = VideoViewHolder(itemView, adapter)
        override fun bindViewHolderInternal(adapter: ExpandableAdapter<*>, holder: ChooserItemData, position: Int, payloads: List<*>) {
            holder as VideoViewHolder
            val context = holder.itemView.context
            // Bind needs content to be a non-null Video; otherwise the !! or the cast throws.
            val item = content!! as Video

            holder.nameView.text = item.name

            val photo = item.photoPathOrUrl()
            if (photo != null) {
                // Clears the background while keeping the padding, which undoes the colour set
                // when this recycled holder last showed no photo.
                ViewStyleHelper.setBackgroundKeepPadding(holder.photoView, null)
                getRequestManager(context)
                        .load(photo)
                        .apply(glideOptions[photoStyle]!!)
                        .apply { holder.photoView.set(GlideUtils.applyPhotoStyle(this, holder.photoView, photoStyle)) }
            }
            else {
                holder.photoView.setBackgroundColor(context.getColorCompat(R.color.background))
                // Clearing the view cancels any load still pending from an earlier binding of this
                // recycled holder, so that load cannot replace the placeholder.
                getRequestManager(context).clear(holder.photoView)
                holder.photoView.setImageResource(R.drawable.placeholder_no_photo)
            }
        }
    }

    /**
     * Always FIT_CENTER here, so this adapter only ever uses that one entry of glideOptions.
     */
    private val photoStyle: ScaleType = ScaleType.FIT_CENTER
    var videoListener: VideoListener? = null


    override fun onListItemClick(listItem: ListItem<*, *>, position: Int): Boolean {
        listItem as VideoItem
        videoListener?.onVideoSelected(listItem.content!! as Video)
        return false
    }


    companion object {
        /**
         * Shared by every VideoAdapter and filled once when the class loads. Each entry is scaled
         * by TypefaceUtils.memoryScale, shows the no-photo placeholder while loading, and falls
         * back to the error drawable on failure.
         */
        private val glideOptions = HashMap<ScaleType, com.bumptech.glide.request.RequestOptions>()

        init {
            for (scale in ScaleType.values()) {
                glideOptions[scale] = GlideUtils.getRequestOptions(scale)
                        .sizeMultiplier(TypefaceUtils.memoryScale)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
