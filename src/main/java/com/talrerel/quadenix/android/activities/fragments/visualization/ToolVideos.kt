/*
 * Lists videos in a grid and plays a chosen one in a VideoPlayer placed in the fragment's
 * container. A VideoAdapter created in onCreate feeds the grid and reports taps back through
 * onVideoSelected. The videoStarting flag and the videoPlayer reference, updated by the host
 * attach and detach callbacks, stop a second player from opening while one is starting or open.
 * Back presses close an open player first. The exit action depends on a flag set from outside
 * through the companion.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import listeners.VideoListener
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelFrameLayout
import com.talrerel.quadenix.core.model.objects.server.Video
import app.deeplink.getHolderString
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder
import app.configurator4.ConfiguratorView.Toolbox
import app.visualization.ar.LoadVideosAction
import ui.TitleHelper
import app.gallery.VideoAdapter

/**
 * Video browser.
 */
class ToolVideos :
    BaseFragment<ToolVideos.ViewHolder>(),
    VideoListener,
    SectionedAdapter.DataListener,
    VideoPlayer.VideoPlayerHost {
    /**
     * Created in onCreate and force-unwrapped in onCreateView, so onCreate must run before the
     * view is built.
     */
    private var presenter: VideoAdapter? = null
    private var toolboxHidden = false
    private var videoPlayer: VideoPlayer? = null
    /**
     * True from the show call until onHostAttached or onHostDetached fires, covering the gap
     * before the player reports in.
     */
    private var videoStarting = false

    override fun createViewHolder(root: View): ViewHolder {
        return ViewHolder(root)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        presenter = VideoAdapter(this).apply {
            videoListener = this@ToolVideos
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.let {
            // Issued on every onStart, not only the first.
            withView(LoadVideosAction(this, it))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        val root = inflateView(inflater, group, bundle, R.layout.fragment_videos)
        withView {
            titleHelper().setTitle(getHolderString(R.string.videos_title), false)
            titleHelper().setMenu(menuBottomUi)
            recycler.setHasFixedSize(true)
            // The grid starts with one span; setSpanCount then raises it to 3 on tablets. apply()
            // is called only after spacing, the empty view and the listener are set.
            RecyclerSetup.createGrid(recycler, presenter!!, 1).apply {
                setEmptyView(this@withView.emptyView)
                setSpanCount(if (tablet) 3 else 1)
                addSpacing(resources.getDimensionPixelOffset(R.dimen.video_recyclers_itemsmargin))
                setDataListener(this@ToolVideos)
                recyclerSetups.add(this)
                apply()
            }
        }
        return root
    }

    override fun onBackPressed(): Boolean {
        // The back press is consumed only while a player is held, and it closes that player
        // instead of leaving.
        videoPlayer?.let {
            it.onClose()
            return true
        }
        return false
    }

    override val exitAction: (() -> Unit)? get() {
        // An exit action is provided only when the toolbox was marked hidden; it resets the
        // toolbox to NO_TOOLBOX.
        return if (toolboxHidden) {
            { AppController.getChooserState().toolbox().setToolbox(Toolbox.NO_TOOLBOX) }
        } else {
            null
        }
    }

    override fun onVideoSelected(video: Video) {
        withView {
            // Nothing plays if the video has no path or URL, or if canPlayVideo is false.
            video.videoPathOrUrl()?.takeIf { canPlayVideo }?.let {
                videoStarting = true
                VideoPlayer.show(childFragmentManager, container, it, true)
            }
        }
    }

    override fun onVideoClosed() {
    }

    override fun onDataShown() {
        withView {
            // Loading state still pending is settled once the adapter reports that data is
            // visible.
            loadingView.flushPending()
        }
    }

    override fun onHostAttached(videoPlayer: VideoPlayer) {
        this.videoPlayer = videoPlayer
        // The player has reported in, so the starting window is over.
        videoStarting = false
    }

    override fun onHostDetached(videoPlayer: VideoPlayer) {
        this.videoPlayer = null
        videoStarting = false
    }

    /**
     * For example, a second tap after show but before onHostAttached sees videoStarting true and
     * is ignored.
     */
    private val canPlayVideo get() = !videoStarting && videoPlayer == null

    class ViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val titleView by lazy { TitleHelper(findView(R.id.fragment_videos_title)) }

        val recycler by lazy { findView<RecyclerView>(R.id.recycler) }

        val emptyView by lazy { findView<TalrerelTextView>(android.R.id.empty) }

        val container by lazy { findView<TalrerelFrameLayout>(R.id.fragment_videos_container) }

        /**
         * Assigned in onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var loadingView: AlphaFadeController
            private set

        fun titleHelper(): TitleHelper {
            return titleView
        }

        override fun onCreate(bundle: Bundle?) {
            val loadingText = getHolderString(R.string.loading)
            // Unlike the lazy views, the loading layout is looked up directly each time onCreate
            // runs.
            val loadingLayout: View = root.findViewById(R.id.item_loading_layout)
            val loading = AlphaFadeController(loadingLayout)
            (loadingLayout.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
            loadingView = loading
            emptyView.text = getHolderString(R.string.sentence_empty_generic)
            titleHelper().onCreate(bundle)
        }

        override fun onDestroy() {
            titleHelper().onDestroyView()
        }
    }

    companion object {
        /**
         * toolboxHidden is private, so outside code sets it through this function to control
         * exitAction.
         */
        fun setToolboxHidden(videos: ToolVideos, hidden: Boolean) {
            videos.toolboxHidden = hidden
        }
    }
}
