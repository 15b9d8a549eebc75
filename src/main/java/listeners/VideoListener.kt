/*
 * Callback contract receiving the video that was selected.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.server.Video

interface VideoListener {
    fun onVideoSelected(video: Video)
}
