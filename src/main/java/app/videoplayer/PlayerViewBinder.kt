/*
 * Callable that sends the player's video output to the holder's surface view, then sets the player
 * to start as soon as it is ready.
 */
package app.videoplayer

import com.google.android.exoplayer2.ExoPlayer
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer

class PlayerViewBinder(val player: ExoPlayer) :
	(com.talrerel.quadenix.android.util.videoplayer.VideoPlayer.VideoPlayerViewHolder) -> Unit {
	override fun invoke(holder: VideoPlayer.VideoPlayerViewHolder) {
		player.setVideoSurfaceView(holder.surfaceView)
		player.playWhenReady = true
	}
}
