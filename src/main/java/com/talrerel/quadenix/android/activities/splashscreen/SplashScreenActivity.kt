/*
 * Runs the app's start screen: it checks whether the local catalog cache must be downloaded,
 * gathers or reuses login credentials, and starts, pauses, resumes or stops that download through
 * a bound CacheService before handing over to the opening manager. The inner DownloadController
 * owns the flow state and mode, and every screen change goes through viewHolderBinder.withView,
 * mostly via SplashScreenStateUpdater. onStart binds the service after a short delay.
 * onServiceConnected then adopts the service's mode and runs a state check, and a finished
 * download unbinds and stops the service before the opening manager tries to open. Errors reaching
 * handle or the service's onError pass through reportError, which shows a persistent message,
 * resets to IDLE and checks again. The state survives recreation through the instance bundle, and
 * onStop keeps the mode of a running or paused download through PendingDownloadStore.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import anim.ToggleVisibilityRunnable
import api.cache.ApiManager as ApiRoutes
import app.configurator2.AppController as AppServices
import ui.widgets.LazyContentHolder
import ui.widgets.ResourceAwareViewHolder
import app.dbcache.CacheDatabase
import app.dbcache.CacheStatus
import app.database.StorageHolder as CacheProvider
import app.cacheservice.CacheServiceConnection
import app.listeners.ClickHandler as TutorialClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.services.CacheService
import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import app.error2.ConfigException
import app.dialog.ConfirmDialog
import app.dialog.TermsOfUseDialogFragment
import app.dialog.WaitingDialogFragment
import app.configuration.creation.DataRequirement as DownloadMode
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import extensions.toReportState
import failures.CacheServiceException
import app.fragments.actions.DetailedReportCheckedListener as CheckedChangeListener
import app.permission.CameraPermissionHelper as PermissionHelper
import app.settings.AppParameters as PreferencesWrapper
import analytics.PreferencesStore
import app.data.row.DataLayerRegistry
import app.api.calls.ApiCallBuilder as ApiCalls
import app.api.calls.ApiServiceProvider as SessionHolder
import app.splashscreen.ApiContentLoader as CatalogAccessCallback
import app.splashscreen.SplashscreenCatalogAccess as CatalogAccessChooser
import app.splashscreen.FadeOutTutorialAction
import app.splashscreen.HideTutorialAction
import app.splashscreen.ClickHandler as InvokeClickListener
import app.splashscreen.ActivityErrorHandler as LogoutCallback
import app.splashscreen.FocusVisibilityHandler as NextButtonFocusListener
import app.splashscreen.ShowTutorialGifAction
import app.splashscreen.SplashClickHandler as SplashButtonListener
import app.splashscreen.SplashCallback
import app.splashscreen.SplashButtonHandler as SplashClickListener
import app.splashscreen.TutorialController
import parameters.AppParameters.AppParameterHelpers as PendingDownloadStore
import app.android.ConfiguratorDelegate
import app.deeplink.Transition2 as AnimationMode
import app.deeplink.AnimationMode as AnimationType
import app.deeplink.NetworkTypeDetector
import ui.ReportTools
import ui.ShareReportClickListener
import app.deeplink.ViewStyleHelper as SnackbarHelper
import app.deeplink.TypefaceUtils
import app.deeplink.GlideUtils
import app.functional.Consumer
import app.deeplink.ViewAnimator
import app.deeplink.getFlavorString as flavorString
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getHolderString as viewString
import java.util.Locale

/**
 * The activity is its own ReportHandler, so reports passed to handle end up in reportError. As a
 * SplashCallback, its onSuccess resets parameters and re-runs the state check.
 */
class SplashScreenActivity :
    AppCompatActivity(),
    ReportHandler,
    SplashCallback {

    /**
     * Set to true in onStart and back to false in onStop.
     */
    var started = false
    /**
     * Main-thread handler for the delayed service bind in onStart and the delayed service shutdown
     * after a finished download. cancelPendingActions clears everything queued on it, so either of
     * these is dropped if a cancel comes first.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the view holder from attach in onCreate until detach in onDestroy; every UI update
     * below runs as a withView block with the holder as receiver.
     */
    val viewHolderBinder = LazyContentHolder<SplashScreenViewHolder>()
    /**
     * Started in onStart and notified in onStop. It is asked to open once the download services
     * are stopped or a permission is granted.
     */
    val appOpeningManager = AppOpeningManager()
    val downloadController = DownloadController()
    /**
     * Connection to CacheService. isBound comes from the bindService call in onStart, and its
     * listener is the controller's callbacks object set in onCreate.
     */
    val downloadHelper = CacheServiceConnection()

    /**
     * Lazy because it needs the attached view holder's root; touching it before
     * viewHolderBinder.attach in onCreate would throw on the non-null assertion.
     */
    val catalogChooser by lazy {
        CatalogAccessChooser(this, viewHolderBinder.content!!.root)
    }
    val tutorial by lazy {
        TutorialController(this)
    }

    /**
     * Phases of the splash flow. The two WAITING_FOR_CONFIRMATION values split an update wait by
     * whether the current cache is usable. The value is saved in the instance bundle and restored
     * in onCreate, falling back to IDLE.
     */
    enum class DownloadState {
        IDLE,
        WAITING_CREDENTIALS,
        DEFAULT_CREDENTIALS,
        STORED_CREDENTIALS,
        WAITING_FOR_CONFIRMATION,
        WAITING_FOR_CONFIRMATION_NOT_USABLE,
        PAUSED,
        DOWNLOADING,
        FINISHED
    }

    /**
     * Maps each splash mode to the data set to download. downloadMode is mutable and enum entries
     * are single instances, so when startDownloadService rewrites FORCE_UPDATE's data mode the
     * change holds for the whole process; restoreDownloadMode reads it back. Modes travel to the
     * service and to storage by name and are parsed back with valueOf.
     */
    enum class SplashscreenDownloadMode(
        var downloadMode: DownloadMode,
        val isUpdate: Boolean = false
    ) {
        ALL(DownloadMode.ALL),
        FORCE_UPDATE(DownloadMode.ALL, true),
        OFFLINE_MODE(DownloadMode.ALL),
        REQUIRED_ONLY(DownloadMode.REQUIRED),
        REQUIRED_WITH_MINIMAL_DATA(DownloadMode.REQUIRED_WITH_MINIMAL_DATA),
        REQUIRED_WITH_PHOTOS(DownloadMode.REQUIRED_WITH_PHOTOS)
    }

    /**
     * Views are looked up lazily, and the animated ones add their show and hide animations to the
     * animations map on first access. show and hide skip views not in the map, so a view must have
     * been read through its property before it can be animated.
     */
    class SplashScreenViewHolder(root: View) :
        ResourceAwareViewHolder(root) {

        var lastText: String? = null

        val message by lazy { viewById(R.id.splashscreen_message) as TalrerelTextView }
        /**
         * The progress bar expands its height to appear and collapses it to disappear; the buttons
         * below fade in and out instead.
         */
        val progressBar by lazy {
            val bar = viewById(R.id.splashscreen_progressbar) as TalrerelProgressBar
            animations[bar] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            bar
        }
        val progressText by lazy {
            val text = viewById(R.id.splashscreen_progressbar_text) as TalrerelTextView
            animations[text] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            text
        }
        val loginFieldWrapper by lazy {
            val view = viewById(R.id.login_field_wrapper)
            animations[view] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            view
        }
        val loginField by lazy { viewById(R.id.login_field) as EditText }
        val offlineSwitchLayout by lazy {
            val view = viewById(R.id.splashscreen_offlinemode_switch_layout)
            animations[view] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            view
        }
        val offlineSwitch by lazy { viewById(R.id.splashscreen_offlinemode_switch) as SwitchCompat }
        val loginNextButton by lazy { viewById(R.id.login_next_button) }
        val passwordFieldWrapper by lazy {
            val view = viewById(R.id.password_field_wrapper)
            animations[view] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            view
        }
        val passwordField by lazy { viewById(R.id.password_field) as EditText }
        val passwordNextButton by lazy { viewById(R.id.password_next_button) }
        val forgottenPassword by lazy {
            val text = viewById(R.id.splashscreen_forgotten_password) as TextView
            animations[text] = Pair(AnimationMode.EXPAND_HEIGHT, AnimationMode.COLLAPSE_HEIGHT)
            text
        }
        val loginButton by lazy {
            val button = viewById(R.id.login_button) as Button
            animations[button] = Pair(AnimationMode.ALPHA_IN, AnimationMode.ALPHA_OUT)
            button
        }
        val pauseResumeButton by lazy {
            val button = viewById(R.id.pause_resume_button) as Button
            animations[button] = Pair(AnimationMode.ALPHA_IN, AnimationMode.ALPHA_OUT)
            button
        }
        val updateButton by lazy {
            val button = viewById(R.id.update_button) as Button
            animations[button] = Pair(AnimationMode.ALPHA_IN, AnimationMode.ALPHA_OUT)
            button
        }
        val skipButton by lazy {
            val button = viewById(R.id.skip_button) as Button
            animations[button] = Pair(AnimationMode.ALPHA_IN, AnimationMode.ALPHA_OUT)
            button
        }
        val stopButton by lazy {
            val button = viewById(R.id.stop_button) as Button
            animations[button] = Pair(AnimationMode.ALPHA_IN, AnimationMode.ALPHA_OUT)
            button
        }

        // Shown and hidden animation of each animated view
        val animations = LinkedHashMap<View, Pair<AnimationMode, AnimationMode>>()

        /**
         * Lookup over findView; callers cast the result to the concrete widget class.
         */
        fun viewById(id: Int): View = findView<View>(id)

        /**
         * Reading these properties here also registers their animations early. The bar's range is
         * fixed to 0..1000 before any progress arrives.
         */
        override fun onCreate(bundle: Bundle?) {
            progressBar.max = 1000
            // The password-reset link is only filled when the resource flag is on; otherwise the
            // text is left empty.
            forgottenPassword.text = if (resources.getBoolean(R.bool.splaschscreen_display_password_reset)) {
                "<a href=\"SITE_ENDPOINT/users/password/new\">" + viewString(R.string.forgot_password) + "</a>"
            } else {
                ""
            }

            // OR-ing keeps each button's existing paint flags and only adds underlining.
            if (resources.getBoolean(R.bool.splashscreen_underline_button)) {
                loginButton.paintFlags = loginButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                pauseResumeButton.paintFlags = pauseResumeButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                stopButton.paintFlags = stopButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                updateButton.paintFlags = updateButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                skipButton.paintFlags = skipButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }

        /**
         * Starts the hide animation, the second of the pair, of each given view with the given
         * timing; views with no entry in animations are ignored.
         */
        fun hide(animationType: AnimationType, vararg views: View) {
            for (view in views) {
                val pair = animations[view]
                if (pair != null) {
                    val animator = ViewAnimator.create(view, pair.second)
                    animator.timing = animationType
                    animator.start()
                }
            }
        }

        /**
         * Mirror of hide, using the first (show) animation of each pair.
         */
        fun show(animationType: AnimationType, vararg views: View) {
            for (view in views) {
                val pair = animations[view]
                if (pair != null) {
                    val animator = ViewAnimator.create(view, pair.first)
                    animator.timing = animationType
                    animator.start()
                }
            }
        }
    }

    /**
     * Single owner of the download flow state that SplashScreenStateUpdater renders: state, mode,
     * message and progress fields. Being inner, it reaches the activity's handler, resources and
     * service connection. Most transitions end in updateViews, and checkState is the central
     * decision point.
     */
    inner class DownloadController {
        /**
         * Null whenever the message set through setMessage is null or blank.
         */
        var errorMessage: String? = null
        var messageIsPersistent = false
        /**
         * These step and progress fields are written only by the service callbacks while the state
         * is DOWNLOADING.
         */
        var indeterminate = false
        var step = 0
        var progress = 0
        var detailText: String? = null
        var titleText: String? = null
        /**
         * Declared nullable, but every assignment in the code here, including the restore in
         * onCreate, supplies a value.
         */
        var state: DownloadState? = DownloadState.IDLE
        /**
         * Replaced in onCreate from storage, the intent or the project default, and again when the
         * service reports its mode.
         */
        var downloadMode: SplashscreenDownloadMode = SplashscreenDownloadMode.ALL
        var progressMax = 0
        var canResume = false

        /**
         * Computed once per controller. When default credentials are configured, the big-hint
         * resource is off or the string is blank, it stays null and reportError adds no hint.
         */
        val hintText: String? by lazy {
            val hint = if (hasDefaultCredentials() ||
                !resources.getBoolean(R.bool.splaschscreen_display_big_hint)
            ) {
                null
            } else {
                flavorString(
                    R.string.login_big_hint,
                    flavorString(R.string.login_big_hint_mail)
                )
            }
            if (hint != null && !hint.isBlank()) hint else null
        }

        /**
         * Receives cache-service events; onCreate installs it as downloadHelper.listener before
         * onStart binds.
         */
        val callbacks = object : CacheServiceConnection.Listener {
            // The service's stored mode name wins over the local mode when the service is bound
            // and reports a non-empty name. On a RemoteException the error is handled and the
            // local mode is kept. The resulting mode is stored before SplashStateCheck is given
            // the activity and this controller.
            override fun onServiceConnected() {
                val connection = downloadHelper
                var mode = downloadMode
                val service = connection.service
                if (service != null && connection.isBound) {
                    try {
                        val modeName = service.downloadModeName
                        if (modeName != null && modeName.isNotEmpty()) {
                            mode = SplashscreenDownloadMode.valueOf(modeName)
                        }
                    } catch (e: RemoteException) {
                        handleError(ErrorReport.withThrowable(e).state)
                    }
                }
                downloadMode = mode
                viewHolderBinder.withView(
                    SplashStateCheck(this@SplashScreenActivity, this@DownloadController)
                )
            }

            // Any pending handler action is dropped here, since the download has now begun.
            override fun onDownloadStarted() {
                val tutorialController = tutorial
                val fadeOutAction = FadeOutTutorialAction(tutorialController)
                if (tutorialController.hasTutorial && tutorialController.viewHolder != null) {
                    fadeOutAction()
                }
                state = DownloadState.DOWNLOADING
                cancelPendingActions()
                updateViews(AnimationType.ANIMATE)
            }

            // A null throwable is ignored; otherwise it becomes a report and goes through
            // reportError.
            override fun onError(e: Throwable?, tryAnyway: Boolean) {
                if (e != null) {
                    reportError(e.toReportState(this@SplashScreenActivity), tryAnyway)
                }
            }

            // Guarded by the DOWNLOADING state so callbacks that arrive after a pause or stop
            // leave the screen alone. A new step resets progress to 0 and shows an indeterminate
            // bar until the first onProgress.
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) {
                viewHolderBinder.withView {
                    if (state == DownloadState.DOWNLOADING) {
                        indeterminate = true
                        step = stepIndex
                        titleText = title
                        detailText = text
                        progress = 0
                        updateProgressViews(AnimationType.ANIMATE)
                    }
                }
            }

            override fun onDownloadFinished() {
                finishDownload()
            }

            // Switches the bar back to determinate with the reported value, under the same
            // DOWNLOADING guard.
            override fun onProgress(title: String?, text: String?, progressValue: Int) {
                viewHolderBinder.withView {
                    if (state == DownloadState.DOWNLOADING) {
                        indeterminate = false
                        titleText = title
                        detailText = text
                        progress = progressValue
                        updateProgressViews(AnimationType.ANIMATE)
                    }
                }
            }

            // Clears both credential fields, closes the logout dialog opened by logout, and drops
            // any message and pending actions. It then re-runs checkState without forcing, which
            // may hand over to the lifecycle hook.
            override fun onDownloadStopped() {
                viewHolderBinder.withView {
                    loginField.setText(null)
                    passwordField.setText(null)
                    dismissLogoutDialog()
                    setMessage(null, false)
                    cancelPendingActions()
                    checkState(false)
                }
            }
        }

        /**
         * Terms-of-use dialog answer: declining clears stored credentials, while accepting reads
         * and saves them and starts the download with a network check.
         */
        val termsListener: (DialogInterface, Int) -> Unit = { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> storeCredentials(null, null)
                DialogInterface.BUTTON_POSITIVE -> checkCredentials(true)
                else -> Log.i("SplashcreenActivity", "Terms of use dialog button not handled")
            }
        }

        /**
         * Stop-dialog answer: confirming acts only while downloading or paused. The mode is
         * restored first so a force update does not outlive the stop, then logout keeps the cache.
         */
        val stopListener: (DialogInterface, Int) -> Unit = { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> Unit
                DialogInterface.BUTTON_POSITIVE -> {
                    when (state) {
                        DownloadState.DOWNLOADING,
                        DownloadState.PAUSED -> {
                            restoreDownloadMode()
                            logout(false)
                        }
                        else -> Unit
                    }
                }
                else -> Log.i("SplashcreenActivity", "Stopp dialog button not handled")
            }
        }

        /**
         * Final step of a finished download: releases the cache service binding, stops the service
         * and lets the opening manager open.
         */
        val stopServicesAction: () -> Unit = {
            val appContext = applicationContext.applicationContext
            downloadHelper.unbind(appContext)
            appContext.stopService(Intent(appContext, CacheService::class.java))
            val manager = appOpeningManager
            manager.ready = true
            manager.tryOpen()
        }

        /**
         * Both flavor strings must be non-empty for default credentials to count.
         */
        fun hasDefaultCredentials(): Boolean {
            val login: CharSequence = flavorString(R.string.default_login)
            val password: CharSequence = flavorString(R.string.default_password)
            return login.isNotEmpty() && password.isNotEmpty()
        }

        /**
         * Both stored values must be non-null; empty strings still count as stored.
         */
        fun hasStoredCredentials(): Boolean {
            val login = PreferencesWrapper.getLogin()
            val password = PreferencesWrapper.getPassword()
            return login != null && password != null
        }

        /**
         * Worked cases with credentials stored and a usable cache: status REFRESH_RECOMMANDED
         * gives true with retry and false without. Any unusable status gives true either way.
         */
        fun needsDownload(cacheStatus: CacheStatus, retry: Boolean): Boolean {
            // Stored credentials are mandatory
            if (!hasStoredCredentials()) return true

            if (!cacheStatus.isUsable) return true

            // On retry, a cache whose refresh is only recommended is downloaded too
            return retry && cacheStatus == CacheStatus.REFRESH_RECOMMANDED
        }

        /**
         * The state decides the entry branch. DOWNLOADING just clears the message. IDLE and
         * WAITING_FOR_CONFIRMATION re-store the current credentials, which clears the session
         * token. Any other state is reported as an error and ends here without finishing.
         */
        fun finishDownload() {
            setMessage(null, false)
            when (state) {
                DownloadState.DOWNLOADING -> setMessage(null, false)
                DownloadState.WAITING_FOR_CONFIRMATION,
                DownloadState.IDLE ->
                    storeCredentials(PreferencesWrapper.getLogin(), PreferencesWrapper.getPassword())
                else -> {
                    handleError(
                        ErrorReport.withThrowable(
                            IllegalStateException("Finished in state : ${state!!.name}")
                        ).state
                    )
                    return
                }
            }

            // The download size id is reset to 0 once a download counts as finished.
            state = DownloadState.FINISHED
            PreferencesWrapper.setDownloadSizeId(0L)
            cancelPendingActions()

            // Re-checks the cache against the project default mode, not the current one, so a
            // finished force update or offline run is judged by the default data set. If it still
            // needs a download, credentials are dropped and the user is sent back to login with a
            // persistent generic error.
            val cacheStatus = CacheProvider.cache.getCacheStatus(
                defaultDownloadMode().downloadMode,
                true
            )
            if (needsDownload(cacheStatus, false)) {
                state = DownloadState.IDLE
                storeCredentials(null, null)
                setMessage(flavorString(R.string.error_generic), true)
                checkCredentials(false)
                return
            }

            cancelPendingActions()
            // Service shutdown is delayed by 600 ms; onStop or any later cancelPendingActions
            // removes it before it runs.
            handler.postDelayed({ stopServicesAction() }, 600L)
            updateViews(AnimationType.ANIMATE)
        }

        /**
         * Only FORCE_UPDATE and OFFLINE_MODE may call this; any other mode throws. Setting IDLE
         * first makes finishDownload take its credential branch rather than the error branch, so a
         * still-usable cache leads to the delayed shutdown and open attempt.
         */
        fun onConnectionRequired(mode: SplashscreenDownloadMode) {
            when (mode) {
                SplashscreenDownloadMode.FORCE_UPDATE,
                SplashscreenDownloadMode.OFFLINE_MODE -> {
                    Toast.makeText(
                        this@SplashScreenActivity,
                        flavorString(R.string.connection_required),
                        Toast.LENGTH_LONG
                    ).show()
                    state = DownloadState.IDLE
                    finishDownload()
                }
                else -> throw IllegalArgumentException("Unsupported download mode : $mode")
            }
        }

        /**
         * Button action by state: PAUSED resumes without a network check, and DOWNLOADING stops
         * the service download and shows the paused message. Both waiting states start with a
         * network check, and any other state is reported as an error.
         */
        fun onStartResumeClicked() {
            setMessage(null, false)
            when (state) {
                DownloadState.PAUSED -> startDownload(false)
                DownloadState.DOWNLOADING -> {
                    pauseDownload()
                    pause()
                }
                DownloadState.WAITING_FOR_CONFIRMATION,
                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE -> startDownload(true)
                else -> handleError(
                    ErrorReport.withThrowable(
                        IllegalStateException(
                            "Start/resume button clicked in state : ${state!!.name}"
                        )
                    ).state
                )
            }
        }

        /**
         * Asks the service to stop only while bound, and leaves the state change to the caller.
         */
        fun pauseDownload() {
            val connection = downloadHelper
            val service = connection.service
            if (service != null && connection.isBound) {
                try {
                    service.stopDownloadFromBinder(false)
                } catch (e: RemoteException) {
                    handleError(ErrorReport.withThrowable(e).state)
                }
            }
            cancelPendingActions()
        }

        /**
         * For example, FORCE_UPDATE whose data mode was set to REQUIRED becomes REQUIRED_ONLY; any
         * mode other than FORCE_UPDATE is left as is.
         */
        fun restoreDownloadMode() {
            if (downloadMode == SplashscreenDownloadMode.FORCE_UPDATE) {
                downloadMode = when (downloadMode.downloadMode) {
                    DownloadMode.ALL -> SplashscreenDownloadMode.ALL
                    DownloadMode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
                    DownloadMode.REQUIRED_WITH_PHOTOS -> SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
                    DownloadMode.REQUIRED_WITH_MINIMAL_DATA -> SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
                    else -> throw IllegalArgumentException(
                        "Unsupported download mode : ${downloadMode.downloadMode}"
                    )
                }
            }
        }

        /**
         * reportError and finishDownload set persistent messages, and pause only adds its own text
         * when no message is present.
         */
        fun setMessage(message: String?, persistent: Boolean) {
            errorMessage = if (message == null || message.isBlank()) {
                null
            } else {
                message
            }
            messageIsPersistent = persistent
        }

        /**
         * A login that differs from the stored one refreshes the cache, with failures routed to
         * handleError. The session token is always cleared, and the pair is written with apply,
         * which updates the in-memory preferences at once and the disk later. Passing nulls clears
         * the stored pair.
         */
        fun storeCredentials(login: String?, password: String?) {
            if (PreferencesWrapper.getLogin() != login) {
                CacheProvider.cache.refreshSafely(
                    true,
                    null,
                    Consumer<Throwable> { handleError(ErrorReport.withThrowable(it).state) }
                )
            }
            SessionHolder.session!!.token = null
            val editor = PreferencesWrapper.preferences.edit()
            editor.putString("LOGIN", login)
            editor.putString("PASSWORD", password)
            editor.apply()
        }

        /**
         * With showMessage false the state changes silently, for callers that move on at once to
         * resume or to report a missing connection.
         */
        fun pause(showMessage: Boolean = true) {
            state = DownloadState.PAUSED
            if (showMessage) {
                if (errorMessage == null) {
                    setMessage(flavorString(R.string.download_paused), false)
                }
                updateViews(AnimationType.ANIMATE)
            }
        }

        /**
         * With checkNetwork set, mobile or other connections recurse without the check, and any
         * other network type resets stored parameters and reports a missing network. Without
         * stored credentials it reports an error instead of starting.
         */
        fun startDownload(checkNetwork: Boolean) {
            if (hasStoredCredentials()) {
                if (checkNetwork) {
                    when (NetworkTypeDetector.detectNetworkType(this@SplashScreenActivity)) {
                        NetworkTypeDetector.NetworkType.MOBILE_CONNECTION,
                        NetworkTypeDetector.NetworkType.OTHER -> startDownload(false)
                        else -> resetAndReportError(
                            CacheServiceException(flavorString(R.string.sentence_no_network))
                                .toReportState(this@SplashScreenActivity)
                        )
                    }
                } else {
                    setMessage(null, false)
                    val chooser = catalogChooser
                    // When catalog access choice is enabled and no secondary user has been
                    // selected yet, the download is not started here. The chooser is shown
                    // instead, and catalog accesses are requested, replacing any earlier request
                    // kept under the same key.
                    if (Model.controller().isCatalogAccessChooserEnabled &&
                        DataLayerRegistry.preferencesData
                            .getString(PreferencesStore.PreferenceKey.SELECTED_SECONDARY_USER_ID) == null
                    ) {
                        // No catalog access selected yet: let the user choose one first
                        val indicator = chooser.loadingIndicator
                        // The toggle runnable is posted only when the indicator was hidden before
                        // this call.
                        val wasHidden = !indicator.isShown
                        indicator.isShown = true
                        if (wasHidden) {
                            indicator.view.post(ToggleVisibilityRunnable(indicator, false, 1))
                        }
                        ViewAnimator.create(chooser.contentView(), AnimationMode.ALPHA_IN).start()
                        val route = ApiRoutes.getEndpointConfig(APIEndpoint.CATALOG_ACCESSES)
                        val request = ApiCalls.buildCalls(chooser.context, route, true).first().second
                        chooser.requests.replaceWith("SD", CatalogAccessCallback(request, chooser))
                    } else {
                        // Otherwise the service download starts straight away through the
                        // chooser's activity.
                        chooser.activity.startDownloadService()
                    }
                }
            } else {
                reportError(
                    ErrorReport.withThrowable(
                        IllegalStateException("Try to start download without stored credentials")
                    ).state
                )
            }
        }

        /**
         * Central decision. Without forceDownload, an installed lifecycle hook takes over and the
         * download is skipped. Worked case: credentials stored, mode ALL, cache usable but
         * REFRESH_RECOMMANDED, no paused download. On a mobile connection the state becomes
         * WAITING_FOR_CONFIRMATION and waits for the button; with no network, finishDownload
         * proceeds on the existing cache.
         */
        fun checkState(forceDownload: Boolean) {
            if (TalrerelApplication.hasLifecycleHook() && !forceDownload) {
                TalrerelApplication.lifecycleHook()!!.onSkipDownload()
                state = DownloadState.IDLE
                updateViews(AnimationType.ANIMATE)
                return
            }

            // The second argument is off when the screenshot-generation resource is set.
            val cacheStatus = CacheProvider.cache.getCacheStatus(
                downloadMode.downloadMode,
                !resources.getBoolean(R.bool.use_screenshot_generation)
            )
            val hasToLogin = !hasStoredCredentials()
            val mustUpdate = downloadMode == SplashscreenDownloadMode.FORCE_UPDATE ||
                needsDownload(cacheStatus, true)
            val hasPausedDownload = downloadHelper.hasPausedDownload(downloadMode, this@SplashScreenActivity)

            when {
                // Missing credentials take precedence over any update.
                hasToLogin -> checkCredentials(false)
                mustUpdate -> {
                    val isForceUpdate = downloadMode == SplashscreenDownloadMode.FORCE_UPDATE
                    // A paused download is resumed only in offline mode without forceDownload, and
                    // then only when a network is present; otherwise it stays paused with the
                    // paused message.
                    if (hasPausedDownload && !isForceUpdate) {
                        if (downloadMode == SplashscreenDownloadMode.OFFLINE_MODE && !forceDownload) {
                            pause(false)
                            if (NetworkTypeDetector.detectNetworkType(this@SplashScreenActivity) ==
                                NetworkTypeDetector.NetworkType.NO_NETWORK
                            ) {
                                onConnectionRequired(downloadMode)
                            } else {
                                onStartResumeClicked()
                            }
                        } else {
                            pause()
                        }
                    } else {
                        // Without a paused download the network decides. A connection leads to a
                        // confirmation wait, and a force update starts at once. With no network, a
                        // usable cache finishes, or a connection is requested on force update.
                        when (NetworkTypeDetector.detectNetworkType(this@SplashScreenActivity)) {
                            NetworkTypeDetector.NetworkType.MOBILE_CONNECTION,
                            NetworkTypeDetector.NetworkType.OTHER -> {
                                if (cacheStatus.isUsable) {
                                    state = DownloadState.WAITING_FOR_CONFIRMATION
                                    if (isForceUpdate) {
                                        onStartResumeClicked()
                                    }
                                } else {
                                    state = DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                                }
                                updateViews(AnimationType.ANIMATE)
                            }
                            NetworkTypeDetector.NetworkType.NO_NETWORK -> {
                                if (cacheStatus.isUsable) {
                                    if (isForceUpdate) {
                                        onConnectionRequired(downloadMode)
                                    } else {
                                        finishDownload()
                                    }
                                } else {
                                    state = DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                                    updateViews(AnimationType.ANIMATE)
                                }
                            }
                            else -> Unit
                        }
                    }
                }
                else -> finishDownload()
            }
        }

        /**
         * Both updates hand the controller to SplashScreenStateUpdater and differ only in its
         * third flag.
         */
        fun updateViews(animationType: AnimationType) {
            viewHolderBinder.withView(
                SplashScreenStateUpdater(this, this@SplashScreenActivity, false, animationType)
            )
        }

        private fun updateProgressViews(animationType: AnimationType) {
            viewHolderBinder.withView(
                SplashScreenStateUpdater(this, this@SplashScreenActivity, true, animationType)
            )
        }

        /**
         * Removes every callback and message on the shared handler, including the delayed bind
         * from onStart if it has not run yet.
         */
        fun cancelPendingActions() {
            handler.removeCallbacksAndMessages(null)
        }

        /**
         * Credential source, in order: configured defaults, stored values shown in the fields,
         * then whatever the user typed. Only a non-empty pair with save set is stored and followed
         * by a network-checked download; otherwise the views are just refreshed.
         */
        fun checkCredentials(save: Boolean) {
            viewHolderBinder.withView {
                state = when {
                    hasDefaultCredentials() -> DownloadState.DEFAULT_CREDENTIALS
                    hasStoredCredentials() -> DownloadState.STORED_CREDENTIALS
                    else -> DownloadState.WAITING_CREDENTIALS
                }
                val login: String?
                val password: String?
                when (state) {
                    DownloadState.DEFAULT_CREDENTIALS -> {
                        login = viewString(R.string.default_login)
                        password = viewString(R.string.default_password)
                    }
                    DownloadState.STORED_CREDENTIALS -> {
                        login = PreferencesWrapper.getLogin()
                        password = PreferencesWrapper.getPassword()
                        loginField.setText(login)
                        passwordField.setText(password)
                    }
                    DownloadState.WAITING_CREDENTIALS -> {
                        login = loginField.text.toString()
                        password = passwordField.text.toString()
                    }
                    else -> {
                        handleError(
                            ErrorReport.withThrowable(
                                IllegalStateException("Try to save credentials in state : ${state!!.name}")
                            ).state
                        )
                        // Leaves the withView block without touching views.
                        return@withView
                    }
                }
                if (!login.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    if (save) {
                        storeCredentials(login, password)
                        startDownload(true)
                    } else {
                        updateViews(AnimationType.ANIMATE)
                    }
                } else {
                    updateViews(AnimationType.ANIMATE)
                }
            }
        }
    }

    /**
     * The fragment tag keeps a second waiting dialog from stacking. The dialog cannot be cancelled
     * by the user and is dismissed in onDownloadStopped.
     */
    fun openLogoutDialog() {
        if (supportFragmentManager.findFragmentByTag("LOGOUT_DIALOG") == null) {
            WaitingDialogFragment.newInstanceNotCancelable(
                flavorString(R.string.log_out),
                flavorString(R.string.please_wait)
            )
                .show(supportFragmentManager, "LOGOUT_DIALOG")
        }
    }

    fun dismissLogoutDialog() {
        (supportFragmentManager.findFragmentByTag("LOGOUT_DIALOG") as WaitingDialogFragment?)?.dismiss()
    }

    /**
     * Initial visibility follows the field's current focus. After that, focus changes go to the
     * focus listener and clicks run action.
     */
    fun bindNextButton(field: View, button: View, action: (View) -> Unit) {
        field.onFocusChangeListener = NextButtonFocusListener(button)
        button.visibility = if (field.hasFocus()) View.VISIBLE else View.INVISIBLE
        button.setOnClickListener(InvokeClickListener(action, 0))
    }

    /**
     * Shows the waiting dialog, then passes the clear-cache choice and a callback on this activity
     * to the service connection.
     */
    fun logout(clearCache: Boolean) {
        openLogoutDialog()
        downloadHelper.setServiceFlag(LogoutCallback(this), clearCache)
    }

    /**
     * Marks the flow as DOWNLOADING before the service is called. The DOWNLOAD_ALL_SWITCH
     * preference chooses the data set: FORCE_UPDATE rewrites its own data mode, OFFLINE_MODE is
     * kept, and other modes become ALL or the project default. For example, the switch on with
     * REQUIRED_ONLY sends ALL. The mode name reaches the service only while it is bound.
     */
    fun startDownloadService() {
        val controller = downloadController
        val tutorialController = tutorial
        val fadeOutAction = FadeOutTutorialAction(tutorialController)
        if (tutorialController.hasTutorial && tutorialController.viewHolder != null) {
            fadeOutAction()
        }
        // The session token is cleared before every service download start.
        SessionHolder.session!!.token = null
        controller.state = DownloadState.DOWNLOADING
        controller.cancelPendingActions()

        val downloadAll = PreferencesWrapper.getBoolean(applicationContext, "DOWNLOAD_ALL_SWITCH")
        when (controller.downloadMode) {
            SplashscreenDownloadMode.FORCE_UPDATE ->
                SplashscreenDownloadMode.FORCE_UPDATE.downloadMode =
                    if (downloadAll) DownloadMode.ALL else AppServices.settings.getProjectSettings()
            SplashscreenDownloadMode.OFFLINE_MODE -> Unit
            else -> controller.downloadMode =
                if (downloadAll) SplashscreenDownloadMode.ALL else defaultDownloadMode()
        }

        val connection = downloadHelper
        val mode = controller.downloadMode
        val service = connection.service
        if (service != null && connection.isBound) {
            try {
                service.startDownload(mode.name)
            } catch (e: RemoteException) {
                handleError(ErrorReport.withThrowable(e).state)
            }
        }
        controller.updateViews(AnimationType.ANIMATE)
    }

    /**
     * Notifies the lifecycle hook and marks the report silent. The on-screen text is built only
     * for DISPLAYED reports, falling back from the report message to the throwable's message to
     * the generic error.
     */
    private fun reportError(report: ErrorReport.ReportState, universalDownloader: Boolean = true) {
        TalrerelApplication.lifecycleHook()?.onError()
        report.silent()
        val message = when (report.type) {
            ErrorReport.ReportType.DISPLAYED -> {
                val tutorialController = tutorial
                val hideAction = HideTutorialAction(tutorialController)
                if (tutorialController.hasTutorial && tutorialController.viewHolder != null) {
                    hideAction()
                }

                report.message
                    ?: report.throwable?.localizedMessage
                    ?: flavorString(R.string.error_generic)
            }
            else -> null
        }

        val controller = downloadController
        // A null throwable counts as not a configuration error.
        val configurationError = report.throwable?.let {
            ConfigException.isInstanceOf(it)
        } ?: false
        controller.cancelPendingActions()

        // On a phone, message X plus a configuration error with a hint gives X, a break, then the
        // hint; tablets get two breaks. With no message only the hint remains, and an empty result
        // clears the message.
        val builder = StringBuilder(message ?: "")
        if (configurationError && controller.hintText != null) {
            if (message != null && message.isNotEmpty()) {
                builder.append("<br/>")
                if (resources.getBoolean(R.bool.is_tablet)) {
                    builder.append("<br/>")
                }
            }
            builder.append(controller.hintText)
        }
        // Resets to IDLE and restores the mode unless the service is still downloading. It then
        // re-checks with forceDownload, so the lifecycle hook cannot skip it.
        controller.setMessage(builder.toString(), true)
        controller.state = DownloadState.IDLE
        if (!downloadHelper.isDownloading(this)) {
            controller.restoreDownloadMode()
        }
        controller.checkState(true)
    }

    override fun handle(error: ErrorReport.ReportState) {
        reportError(error)
    }

    /**
     * Parameters are reset before the state is checked again.
     */
    override fun onSuccess() {
        PreferencesWrapper.reset(false)
        downloadController.checkState(false)
    }

    /**
     * Clears the stored pending download mode before the report is handled.
     */
    fun resetAndReportError(reportState: ErrorReport.ReportState) {
        PreferencesWrapper.reset(false)
        PendingDownloadStore.setDownloadMode(this, null)
        handleError(reportState)
    }

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        GlideUtils.lockOrientation(this)
        super.onCreate(savedInstanceState)

        // Mode priority: a name stored under DOWNLOAD_MODE_ID, then the intent extra, then the
        // project default. A blank name counts as absent, and one that fails to parse is reported
        // and ignored.
        val downloadModeName = PreferencesWrapper.getString(this, "DOWNLOAD_MODE_ID")
            .takeUnless { it.isBlank() }
        val downloadModeFromName = if (downloadModeName != null) {
            try {
                SplashscreenDownloadMode.valueOf(downloadModeName)
            } catch (e: Exception) {
                AppServices.settings.handleError(
                    ErrorReport.withThrowable(
                        IllegalArgumentException(
                            "Tried to parse \"$downloadModeName\". This should not happen too often (only after app reinstal during paused download)",
                            e
                        )
                    ).state
                )
                null
            }
        } else {
            null
        }

        val downloadMode = downloadModeFromName
            ?: if (intent.hasExtra("${packageName}DOWNLOAD_MODE")) {
                // Same key that the companion start writes.
                intent.getSerializableExtra("${packageName}DOWNLOAD_MODE") as SplashscreenDownloadMode
            } else {
                defaultDownloadMode()
            }

        setContentView(R.layout.splashscreen_activity)
        // ViewHolderFactory builds the holder from the attached root view.
        viewHolderBinder.attach(findViewById<View>(R.id.splashscreen_layout), savedInstanceState) { ViewHolderFactory(it!!) }

        // Handle status bar changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only dark backgrounds, with luminance under 0.5, tint the status and navigation bars
            // and clear the light-bar flags, so system icons stay visible. Black has luminance 0
            // and is applied; white has 1.0 and leaves the bars untouched. The navigation-bar flag
            // exists only from API 26.
            val color = getColorCompat(R.color.splashscreen_background_color)
            if (ColorUtils.calculateLuminance(color) < 0.5) {
                window.statusBarColor = color
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.navigationBarColor = color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
        }

        // region UI
        viewHolderBinder.withView {
            val tutorialController = tutorial
            // The tutorial exists only when the GIF is among the root asset names; a null listing
            // counts as absent.
            val assetNames = tutorialController.splashScreen.assets.list("")
            tutorialController.hasTutorial = assetNames?.contains("tuto_splashscreen.gif") ?: false
            tutorialController.tutorialShown = false
            val tutorialViews = TutorialController.TutorialViewHolder(
                root.findViewById<View>(R.id.splashscreen_tutorial_container)
            )
            tutorialViews.skipButton!!.setOnClickListener(TutorialClickListener(tutorialController, 18))
            tutorialController.viewHolder = tutorialViews
            val showAction = ShowTutorialGifAction(tutorialController)
            if (tutorialController.viewHolder != null) {
                showAction()
            }

            // This is also the first access to the lazy chooser, made after the holder is
            // attached.
            catalogChooser.restore(savedInstanceState)

            // The label depends on whether default credentials are configured.
            loginButton.setText(
                if (downloadController.hasDefaultCredentials()) {
                    R.string.synchronize_catalog
                } else {
                    R.string.connection
                }
            )
            loginButton.setOnClickListener(SplashClickListener(this@SplashScreenActivity, 0))
            pauseResumeButton.setOnClickListener(SplashButtonListener(this@SplashScreenActivity, 0))
            stopButton.setOnClickListener(SplashClickListener(this@SplashScreenActivity, 1))
            updateButton.setOnClickListener(SplashButtonListener(this@SplashScreenActivity, 1))
            skipButton.setOnClickListener(SplashClickListener(this@SplashScreenActivity, 2))

            // This switch reflects DOWNLOAD_ALL_SWITCH, the preference that startDownloadService
            // reads when choosing to download everything.
            offlineSwitch.isChecked = PreferencesWrapper.getBoolean(this@SplashScreenActivity, "DOWNLOAD_ALL_SWITCH")
            offlineSwitch.setOnCheckedChangeListener(CheckedChangeListener(this@SplashScreenActivity, 2))

            bindNextButton(loginField, loginNextButton, FocusFieldOnClickAction(this@SplashScreenActivity))
            bindNextButton(passwordField, passwordNextButton, HideKeyboardAndFocusAction(this@SplashScreenActivity))
        }
        // endregion UI

        val controller = downloadController
        // Must be set before onStart binds the service so its callbacks reach this controller.
        controller.downloadMode = downloadMode
        downloadHelper.listener = controller.callbacks
        controller.state = if (savedInstanceState == null) {
            DownloadState.IDLE
        } else {
            savedInstanceState.getSerializable("CURRENT_STATE_KEY") as DownloadState?
                ?: DownloadState.IDLE
        }

        // Update dialogs buttons listeners
        (supportFragmentManager.findFragmentByTag("DOWNLOAD_STOP_DIALOG") as ConfirmDialog?)
            ?.positiveCallback = controller.stopListener
        (supportFragmentManager.findFragmentByTag("TERMS_OF_USE_DIALOG") as TermsOfUseDialogFragment?)
            ?.positiveCallback = controller.termsListener

        // Show logo image
        val logoFile = TypefaceUtils.copyAssetToFile(this, "animated_logo.gif")
        // The locale signature keys the cached logo per locale, so a language change loads it
        // again.
        val glide = Glide.with(this)
        val logoRequest = (
            if (logoFile != null) {
                glide.load(logoFile)
            } else {
                glide.load(R.drawable.splash_logo)
            }
            )
            .signature(ObjectKey(Locale.getDefault().toString()))
        (findViewById<View>(R.id.splashscreen_logo) as TalrerelImageView).set(logoRequest)

        // Results are shown once: hasErrors is reset to null afterwards, whether or not a snackbar
        // appeared.
        if (ReportTools.isEnabled) {
            val hasErrors = ReportTools.hasErrors
            if (hasErrors != null) {
                // -2 is Snackbar.LENGTH_INDEFINITE
                if (hasErrors) {
                    SnackbarHelper.showSnackbar(
                        this,
                        R.id.splashscreen_layout,
                        flavorString(R.string.tools_error_report_created),
                        -2,
                        flavorString(R.string.tools_share_report),
                        ShareReportClickListener(this),
                        true
                    )
                } else {
                    SnackbarHelper.showSnackbar(
                        this,
                        R.id.splashscreen_layout,
                        flavorString(R.string.tools_no_errors),
                        -2,
                        isErrorMessage = false
                    )
                }
            }
            ReportTools.hasErrors = null
        }
        TalrerelApplication.lifecycleHook()?.onCreated()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate under the same key.
        outState.putSerializable("CURRENT_STATE_KEY", downloadController.state)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Granted leads to another open attempt, and denied finishes the activity. Results the
        // helper does not handle go to the superclass.
        val wasHandled = PermissionHelper.handleResult(
            this, requestCode, grantResults
        ) { granted, _ ->
            if (granted) {
                appOpeningManager.tryOpen()
            } else {
                finish()
            }
        }
        if (!wasHandled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Releases the tutorial views, the chooser and the holder before the superclass tears down.
     */
    override fun onDestroy() {
        tutorial.viewHolder = null
        catalogChooser.release()
        viewHolderBinder.detach()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        started = true
        appOpeningManager.start(this, AppOpeningManager.OpeningOrigin.APP_START)
        // Binds the cache service; its connection reports back through downloadHelper.listener.
        handler.postDelayed({
            // isBound records whether binding was accepted; the call runs 100 ms after onStart
            // unless cancelled first.
            downloadHelper.isBound = bindService(Intent(this, CacheService::class.java), downloadHelper.serviceConnection, BIND_AUTO_CREATE)
        }, 100L)
    }

    /**
     * Unbinds first and drops pending handler actions. Only a DOWNLOADING or PAUSED flow keeps its
     * mode through PendingDownloadStore; any other state clears it.
     */
    override fun onStop() {
        downloadHelper.unbind(this)
        val controller = downloadController
        controller.cancelPendingActions()
        val state = controller.state
        if (state != DownloadState.DOWNLOADING && state != DownloadState.PAUSED) {
            PendingDownloadStore.setDownloadMode(this, null)
        } else {
            PendingDownloadStore.setDownloadMode(this, controller.downloadMode)
        }
        started = false
        super.onStop()
        appOpeningManager.onStop(this)
        ConfiguratorDelegate.clearActivity(this)
        TalrerelApplication.lifecycleHook()?.onStopped()
    }

    override fun onResume() {
        // Registered before super, matching clearActivity in onStop.
        ConfiguratorDelegate.trackActivity(this)
        super.onResume()
        AnalyticsTracker.trackPage(AnalyticsTracker.Page.SPLASHSCREEN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TalrerelApplication.lifecycleHook()?.onActivityResult()
    }

    // endregion Lifecycle

    companion object {
        /**
         * Maps the project setting to a splash mode. FORCE_UPDATE and OFFLINE_MODE are never
         * returned, and unknown settings throw.
         */
        fun defaultDownloadMode(): SplashscreenDownloadMode {
            val services = AppServices
            return when (services.settings.getProjectSettings()) {
                DownloadMode.ALL -> SplashscreenDownloadMode.ALL
                DownloadMode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
                DownloadMode.REQUIRED_WITH_MINIMAL_DATA -> SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
                DownloadMode.REQUIRED_WITH_PHOTOS -> SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
                else -> throw IllegalArgumentException(
                    "Unsupported download mode : ${services.settings.getProjectSettings()}"
                )
            }
        }

        /**
         * Clears the task so the splash screen becomes its root. The mode is passed as a
         * serializable extra that onCreate reads when no stored mode name exists.
         */
        fun start(
            activity: Activity,
            downloadMode: SplashscreenDownloadMode = defaultDownloadMode()
        ) {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("${activity.packageName}DOWNLOAD_MODE", downloadMode)
            activity.startActivity(intent)
        }
    }
}
