/*
 * Serializable video URL with a lazily parsed Uri; isLocalFile only checks for a "file:" prefix.
 */
package app.videoplayer

import android.net.Uri
import java.io.Serializable

class VideoMedia(val videoUrl: String) : Serializable {
    val uri: Uri by lazy { Uri.parse(videoUrl) }
    val isLocalFile: Boolean by lazy { videoUrl.startsWith("file:") }
}
