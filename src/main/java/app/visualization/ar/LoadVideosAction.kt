/*
 * Fills the tool video list for the furniture whose id is in the fragment's VideoListFurnitureKey
 * argument, filling its details before reading its videos. With two or more videos the list is
 * shown and the toolbox stays visible. With exactly one, the list is cleared, the toolbox hidden
 * and that video opened directly. With none, the list is cleared and the toolbox shown.
 */
package app.visualization.ar

import app.data.row.DataLayerRegistry
import app.gallery.VideoAdapter
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolVideos
import com.talrerel.quadenix.core.model.enums.FillMode
import com.talrerel.quadenix.core.model.objects.server.Video

internal class LoadVideosAction(private val videos: ToolVideos, private val adapter: VideoAdapter) : (ToolVideos.ViewHolder) -> Unit {
  override fun invoke(holder: ToolVideos.ViewHolder) {
    val items = ArrayList<VideoAdapter.VideoItem>()
    holder.loadingView.schedule()
    val furniture = DataLayerRegistry.furnitureData.findById(videos.requireArguments().getLong("VideoListFurnitureKey"))
    // An unknown id leaves items empty, which takes the no-video path below.
    if (furniture != null) {
      DataLayerRegistry.furnitureData.fillDetails(listOf(furniture), FillMode.ALL)
      furniture.videos?.let {
        for (video in it) {
          items.add(adapter.VideoItem(video))
        }
      }
    }
    if (items.size <= 1) {
      adapter.postItems(emptyList())
      holder.loadingView.flushPending()
      val first = items.firstOrNull()
      if (first == null) {
        ToolVideos.setToolboxHidden(videos, false)
      } else {
        ToolVideos.setToolboxHidden(videos, true)
        // Throws if the single item's content is null or is not a Video.
        val video = first.content!! as Video
        videos.postOrRun({ videos.onVideoSelected(video) }, null)
      }
    } else {
      ToolVideos.setToolboxHidden(videos, false)
      adapter.postItems(items)
    }
  }
}
