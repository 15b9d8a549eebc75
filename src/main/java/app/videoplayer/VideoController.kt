/*
 * Wires a video view's close button, tap-to-toggle video container and seek bar to an ExoPlayer
 * that is assigned later through player. The seek bar uses a 0–1000 scale. updateProgress writes
 * the playback and buffered positions into it, and user drags seek the player to match. While the
 * user drags, isTrackingTouch stops updateProgress from moving the thumb, and releasing it
 * refreshes the bar at once.
 */
package app.videoplayer

import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.talrerel.quadenix.android.acova.R
import java.util.Timer

class VideoController(videoView: View, val externalListener: Listener) {

	companion object {
		const val NO_VALUE = 0
	}

	interface Listener {
		fun onClose()
		fun runExitAction(action: () -> Unit)
	}

	var player: ExoPlayer? = null

	val loadingView: View
	private val seekBar: SeekBar
	var progressTimer: Timer? = null
	var isTrackingTouch: Boolean = false
	var isInitialized: Boolean = false

	internal fun updateProgress() {
		if (isTrackingTouch) return
		player?.let { player ->
			seekBar?.let { seekBar ->
				if (player.duration > 0) {
					// The bar shows a per-mille ratio, e.g. currentPosition 30000 and duration 120000
					// give 250. The duration > 0 check avoids dividing by zero.
					seekBar.progress = (1000 * player.currentPosition / player.duration).toInt()
				}
				// bufferedPercentage runs 0–100, so multiplying by 10 fits the 1000 scale; for
				// example, 45 gives 450.
				seekBar.secondaryProgress = player.bufferedPercentage * 10
			}
		}
	}

	init {
		videoView.findViewById<View>(R.id.video_fragment_close)
			.setOnClickListener { externalListener.onClose() }


		videoView.findViewById<View>(R.id.video_fragment_video_container)
			.setOnClickListener {
				player?.apply {
					// Each tap toggles between play and pause; before player is set, the tap does
					// nothing.
					playWhenReady = !playWhenReady
				}
			}

		loadingView = videoView.findViewById(R.id.video_fragment_loadingview)

		seekBar = videoView.findViewById(R.id.video_fragment_seekbar)
		seekBar.max = 1000
		seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Progress set by updateProgress also arrives here; skipping it stops the player
				// from seeking in response to its own updates.
				if (!fromUser) {
					return
				}
				val player = player ?: return
				// This is the inverse of updateProgress: progress=250 with duration 120000 gives 30000.
				player.seekTo((player.duration * progress) / 1000)
			}

			override fun onStartTrackingTouch(seekbar: SeekBar?) {
				isTrackingTouch = true
			}

			override fun onStopTrackingTouch(seekbar: SeekBar?) {
				isTrackingTouch = false
				updateProgress()
			}
		})
	}
}
