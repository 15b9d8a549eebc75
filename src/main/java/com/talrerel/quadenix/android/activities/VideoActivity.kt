/*
 * Plays one video full screen: onCreate builds a bare frame container, reads the url extra and has
 * the video player show in it, and the player reports itself through the host callbacks. Closing
 * the video or running the exit action finishes the activity.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer

/** Plays one video in full screen; closing the video closes the screen. */
class VideoActivity : AppCompatActivity(), VideoPlayer.VideoPlayerHost {

    /**
     * Set while a player is attached to this host, null otherwise.
     */
    private var player: VideoPlayer? = null

    private var containerId = View.NO_ID

    override val exitAction: (() -> Unit) = { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        // A recreated activity reuses the saved id, so restored fragments find a container with
        // the id they were added to.
        container.id = savedInstanceState?.getInt(CONTAINER_ID_KEY) ?: View.generateViewId()
        containerId = container.id
        setContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Throws if the activity was not started through start().
        val url = requireNotNull(intent.getStringExtra(VIDEO_URL_KEY)) { "Cannot play a video without its url" }
        VideoPlayer.show(supportFragmentManager, container, url)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CONTAINER_ID_KEY, containerId)
    }

    override fun onHostAttached(player: VideoPlayer) {
        this.player = player
    }

    override fun onHostDetached(player: VideoPlayer) {
        // Only the attached player clears the field, so a late detach of an older player leaves a
        // newer one in place.
        if (this.player === player) this.player = null
    }

    override fun onVideoClosed() = finish()

    companion object {
        private const val VIDEO_URL_KEY = "VideoActivityUrlKey"
        private const val CONTAINER_ID_KEY = "VideoActivityContainerIdKey"

        fun start(activity: Activity, url: String) {
            activity.startActivity(Intent(activity, VideoActivity::class.java).putExtra(VIDEO_URL_KEY, url))
        }
    }
}
