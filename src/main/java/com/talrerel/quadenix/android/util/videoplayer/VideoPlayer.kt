/*
 * Plays one video in a fragment with ExoPlayer. `show` adds the fragment with the URL in its
 * arguments, `onCreate` reads it back and `onCreateView` builds the VideoController. `onResume`
 * then builds the player, prepares a progressive source through a caching data source and starts a
 * progress timer. Player callbacks do the rest: they reveal the surface, set the aspect ratio,
 * toggle the loading view, restart or close at the end, and report errors. `onPause` stops the
 * timer and releases the player and cache, keeping the position that the next `onResume` seeks to.
 * The host, taken from the activity or parent fragment, is told of attach, detach and close.
 */
package com.talrerel.quadenix.android.util.videoplayer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.video.VideoSize
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import app.data.row.DataLayerRegistry
import diagnostics2.ErrorReport
import com.talrerel.quadenix.android.activities.BaseActivity.ImmersiveModeManager
import network.NetworkUtils
import app.videoplayer.CacheDataSourceFactory
import app.videoplayer.PlayerViewBinder
import app.videoplayer.ProgressTimerTask
import app.videoplayer.VideoController
import app.videoplayer.VideoMedia
import ui.widgets.ResourceAwareViewHolder
import app.deeplink.Transition2 as AnimationType
import app.deeplink.ViewAnimator
import app.deeplink.getFragmentString
import app.deeplink.ViewStyleHelper.cancelAnimations as stopAnimation
import java.io.File
import java.util.Timer

/**
 * `VideoPlayer` is a fragment that handles video playback.
 *
 */
public class VideoPlayer : BaseFragment<VideoPlayer.VideoPlayerViewHolder>(),
  SurfaceHolder.Callback,
  VideoController.Listener,
  Player.Listener {
  /**
   * Built lazily because `requireContext` only works once the fragment is attached; it is first
   * read in `onResume` when a new cache factory is made.
   */
  private val bandwidthMeter: DefaultBandwidthMeter by lazy {
    DefaultBandwidthMeter.Builder(requireContext()).build()
  }
  private var video: VideoMedia? = null
  /**
   * Exists only between `onCreateView` and `onDestroyView`. The lifecycle and player callbacks
   * dereference it with `!!`, so they rely on the view being present.
   */
  private var controller: VideoController? = null
  /**
   * Non-null only from `onResume` until the next `releasePlayer`; `onResume` builds a new player
   * whenever this is null.
   */
  private var player: ExoPlayer? = null
  /**
   * `releasePlayer` sets this to null, so each resume after a pause creates a fresh factory.
   */
  private var cacheSource: CacheDataSourceFactory? = null
  private var host: VideoPlayerHost? = null

  /*
  Interface
   */
  override fun createViewHolder(root: View): VideoPlayerViewHolder {
    return VideoPlayerViewHolder(root)
  }

  /*
  Listener
   */
  override fun onVideoSizeChanged(videoSize: VideoSize) {
    withView {
      // Multiplying by the pixel ratio corrects non-square pixels. For example, 1920x1080 with
      // ratio 1 gives about 1.78. A zero height falls back to 1 instead of dividing by zero.
      val ratio =
        if (videoSize.height == 0) 1f else videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
      frameLayout.setAspectRatio(
        ratio
      )
    }
  }

  /**
   * The three surface callbacks are registered in `onCreateView` but do nothing.
   */
  override fun surfaceChanged(holder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
  }

  override fun surfaceDestroyed(holder: SurfaceHolder) {
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    // Start displaying video.
    withView {
      // The surface stays hidden until the first ready state; the visibility check skips redundant
      // updates on later ready events.
      if (surfaceView.visibility != View.VISIBLE && playbackState == Player.STATE_READY) {
        surfaceView.visibility = View.VISIBLE
      }
    }

    // Set immersive mode.
    if (playbackState == Player.STATE_READY) {
      BaseActivity.immersiveModeManager()
        .enter(requireActivity())
    }

    // Display/hide loading.
    val videoController = controller!!
    // Any state not listed counts as loading.
    val isLoading = when (playbackState) {
      Player.STATE_IDLE, Player.STATE_READY -> false
      Player.STATE_BUFFERING -> true
      // `isInitialized` carries the auto-restart flag set in `onResume`. With it, playback seeks
      // to 0 and plays again; without it, the external listener is asked to close.
      Player.STATE_ENDED -> {
        // Restart the video when auto restart is enabled, else close it.
        if (videoController.isInitialized) {
          videoController.player?.apply {
            seekTo(0L)
            playWhenReady = true
          }
        } else {
          videoController.externalListener.onClose()
        }
        false
      }
      else -> true
    }
    // Cancelling first stops an earlier fade from running alongside the new one on the same view.
    stopAnimation(videoController.loadingView)
    ViewAnimator.create(
      videoController.loadingView,
      if (isLoading) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
    ).start()
  }

  override fun onPlayerError(error: PlaybackException) {
    // The message reads, for example, "Error during video playback, url : " followed by the uri.
    val messageBuilder = StringBuilder(100)
    messageBuilder.append("Error during video playback, ")
    video?.let {
      messageBuilder
        .append("url : ")
        .append(it.uri)
    } ?: messageBuilder.append("video was null")

    // Only errors with a cause produce a report; an error without a cause is not reported.
    val exception = error.cause
    exception?.let {
      val report = ErrorReport.from(it)
      report.withText(messageBuilder.toString())
      val event = report.event
      // A message display, when present, handles the event; otherwise the event is sent directly.
      val handler = messageDisplay
      if (handler != null) {
        handler.handle(event)
      } else {
        event.send()
      }
    }
  }

  override fun runExitAction(exitAction: () -> Unit) {
    postOrRun(exitAction, null)
  }

  /*
  Fragment
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Find host.
    host = null
    if (context is VideoPlayerHost) {
      host = context
    } else {
      parentFragment?.apply {
        if (this is VideoPlayerHost) {
          this@VideoPlayer.host = this
        }
      }
    }
    host?.onHostAttached(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    requireArguments().apply {
      // The cast throws if the arguments lack VIDEO_KEY, so the fragment must be created through
      // show.
      video = getSerializable(VIDEO_KEY) as VideoMedia
    }
    // Restores the position that `onResume` seeks to; it stays 0 when there is no saved state.
    savedInstanceState?.apply {
      savedPosition = getLong(SAVED_POSITION_KEY, 0L)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The fragment must be added into a container view; show adds it by the container id.
    val group = container!!
    // The container may be hidden when no video is showing, so it is made visible before the
    // layout is inflated into it.
    if (group.visibility != View.VISIBLE) {
      group.visibility = View.VISIBLE
    }
    val view =
      inflateView(
        inflater,
        group,
        savedInstanceState,
        R.layout.video_fragment
      )
    withView {
      surfaceView.holder.apply {
        addCallback(this@VideoPlayer)
      }
      controller = VideoController(root, this@VideoPlayer)
    }
    return view
  }

  override fun onDestroy() {
    // Normally `onPause` has already released everything, so both null checks in `releasePlayer`
    // skip.
    releasePlayer()
    super.onDestroy()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    controller = null
  }

  override fun onDetach() {
    host?.onHostDetached(this)
    host = null
    cacheSource = null
    super.onDetach()
  }

  override fun onPause() {
    super.onPause()

    // In store mode the keep-screen-on flag added in `onResume` stays set.
    if (!Model.controller().isStoreModeEnabled) {
      requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    val videoController = controller!!
    // `progressTimer!!` assumes `onResume` created the timer. Cancel and purge stop the progress
    // task before the player is released.
    videoController.progressTimer!!.cancel()
    videoController.progressTimer!!.purge()
    videoController.progressTimer = null

    releasePlayer()

    // Leave immersive mode unless the activity forces it.
    val activity = requireActivity()
    ImmersiveModeManager.active = false
    if (!ImmersiveModeManager.isForced(activity)) {
      ImmersiveModeManager.setImmersive(activity, false)
    }
  }

  override fun onResume() {
    super.onResume()

    BaseActivity.immersiveModeManager()
      .enter(requireActivity())
    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    var player: ExoPlayer? = this.player
    if (player == null) {
      val context = requireContext()
      // Buffering strategy.
      val minBuffer = 20_000
      val maxBuffer = 60_000
      val playbackBuffer = 10_000
      val rebufferBuffer = 10_000
      val loadControl: DefaultLoadControl =
        DefaultLoadControl.Builder()
          .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
          .setBufferDurationsMs(
            minBuffer,
            maxBuffer,
            playbackBuffer,
            rebufferBuffer
          )
          .setTargetBufferBytes(DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES)
          .setPrioritizeTimeOverSizeThresholds(DefaultLoadControl.DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS)
          .build()

      player = ExoPlayer.Builder(
        context
      )
        .setLoadControl(loadControl)
        .build()

      player.addListener(this)
      // Seeking before `prepare` resumes where the last release stopped, or at 0 on the first run.
      player.seekTo(savedPosition)
      // Set and then cleared within the same pass, so the prepare block below runs every time a
      // player is built.
      pendingPrepare = true
      controller!!.player = player

      // Make sure player is assigned.
      if (this.player == null) {
        this.player = player
      }

      // Prepare source.
      if (pendingPrepare) {
        val source: CacheDataSourceFactory =
          cacheSource ?: run {
            CacheDataSourceFactory(
              requireContext(),
              bandwidthMeter
            )
          }
        cacheSource = source
        // A progressive source reads the media as one file through the caching data source
        // factory.
        player.setMediaSource(
          ProgressiveMediaSource
            .Factory(source, DefaultExtractorsFactory())
            .createMediaSource(
              MediaItem.Builder()
                .setUri(video!!.uri)
                .build()
            )
        )
        player.prepare()
        pendingPrepare = false
      }

      // Setup player view binder.
      withView(PlayerViewBinder(player))
    }

    // Setup controller auto restart.
    controller!!.isInitialized = requireArguments().run {
      when {
        containsKey(AUTO_RESTART_KEY) -> getBoolean(AUTO_RESTART_KEY)
        else ->
          resources.getBoolean(R.bool.video_auto_restart) || Model.controller().isStoreModeEnabled
      }
    }

    // Setup VideoController timer.
    val timerController = controller!!
    // The task runs immediately and then every 500 ms on the Timer's own thread until `onPause`
    // cancels it.
    timerController.progressTimer = Timer().apply {
      schedule(
        ProgressTimerTask(timerController),
        0L,
        500L
      )
    }

    // Verify connectivity for online video.
    val currentVideo = video
    // This only warns; playback of a remote video is still attempted while offline.
    if (currentVideo != null && !currentVideo.isLocalFile) {
      if (!NetworkUtils.isOnline(requireContext())) {
        Toast.makeText(
          context,
          getFragmentString(R.string.no_connection_for_video),
          Toast.LENGTH_LONG
        ).show()
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Save the position to restore it when video is restarted.
    outState.putLong(SAVED_POSITION_KEY, savedPosition)
  }

  /*
  Video Player Specifics
   */

  private var savedPosition: Long = 0L
  /**
   * Captures the position before releasing the player, so a later `onResume` or saved state can
   * restore it.
   */
  private fun releasePlayer() {
    player?.also { player ->
      savedPosition = player.currentPosition
      player.release()
      this.player = null
    }

    cacheSource?.run {
      // The cache is released only if it was set up, and the flag is cleared so it is not released
      // twice.
      if (cacheReady) {
        cache.release()
        cacheReady = false
      }
      cacheSource = null
    }
  }

  private var pendingPrepare = false

  override fun onClose() {
    // A host exit action replaces the default removal.
    val onVideoPlayerHostExitAction = host?.exitAction
    if (onVideoPlayerHostExitAction != null) {
      onVideoPlayerHostExitAction()
      host?.onVideoClosed()
    } else {
      // By default the fragment's container fades out, and the fragment is removed when the fade
      // ends. The host is notified right away, before the removal is committed.
      val parentViewGroup = requireView().parent as ViewGroup
      ViewAnimator.create(parentViewGroup, AnimationType.ALPHA_OUT)
        .apply {
          onEnd = {
            activityFragmentOperation { fm ->
              fm
                .beginTransaction()
                .remove(this@VideoPlayer)
                .commit()
            }
          }
        }
        .start()
      host?.onVideoClosed()
    }
  }

  /*
  Video popup
   */

  class VideoPlayerViewHolder(root: View) : ResourceAwareViewHolder(root) {
    /**
     * The casts throw if the layout holds a different view type under these ids.
     */
    val frameLayout: AspectRatioFrameLayout by lazy {
      findView<View>(R.id.video_fragment_frame) as AspectRatioFrameLayout
    }
    val surfaceView: SurfaceView by lazy {
      findView<View>(R.id.video_fragment_surface_view) as SurfaceView
    }
  }

  /*
  Interface
   */

  interface VideoPlayerHost {
    /**
     * When non-null, `onClose` calls this instead of removing the fragment itself.
     */
    val exitAction: (() -> Unit)?
    fun onHostAttached(player: VideoPlayer)
    fun onHostDetached(player: VideoPlayer)
    fun onVideoClosed()
  }

  companion object {
    /**
     * The tag lets `show` detect an already-added player.
     */
    const val VIDEO_TAG = "VideoFragmentTag"
    const val VIDEO_KEY = "VideoFragmentVideoKey"
    const val SAVED_POSITION_KEY = "VideoFragmentSavedPositionKey"
    const val AUTO_RESTART_KEY = "VideoFragmentAutoRestartKey"

    fun show(
      fragmentManager: FragmentManager,
      container: View,
      videoUrl: String,
      useAutoRestart: Boolean? = null
    ) {
      fragmentManager.run {
        // When a player already exists, no fragment is added, but the container still fades in.
        if (findFragmentByTag(VIDEO_TAG) == null) {
          VideoPlayer().also {
            it.arguments = Bundle().apply {
              putSerializable(VIDEO_KEY, VideoMedia(videoUrl))
              // The key is stored only when a value is given, so `onResume` can fall back to the
              // resource flag and store mode.
              useAutoRestart?.also {
                putBoolean(AUTO_RESTART_KEY, it)
              }
            }
          }.also {
            beginTransaction()
              .add(container.id, it, VIDEO_TAG)
              .commit()
          }
        }
      }
      ViewAnimator.create(container, AnimationType.ALPHA_IN).start()
    }

    fun getVideoUrl(context: Context): String? {
      var storePath: String? = null
      // In store mode a local file named by a string resource is looked up in the public DCIM
      // folder, but only below Android Q. If it is missing, the version data URL is used when the
      // introductory video is enabled.
      if (Model.controller().isStoreModeEnabled) {
        val fileName = context.getString(R.string.local_video_name)
        if (!fileName.isBlank() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          val path =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
          if (path != null) {
            val file = File(path, fileName)
            storePath = if (file.exists()) {
              file.absolutePath
            } else {
              null
            }
          }
        }
      }
      // A blank result becomes null. For example, store mode without the file and with the
      // introductory video disabled yields "" and so returns null.
      return (storePath ?: DataLayerRegistry.versionData.run {
        if (ModelConfiguration.isIntroductiveVideoEnabled) {
          getVersion().videoUrl
        } else {
          ""
        }
      }).takeIf { !it.isBlank() }
    }
  }
}
