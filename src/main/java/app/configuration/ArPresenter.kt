/*
 * Drives the AR and white-page tutorial states of a configurator through the controller held by
 * ControllerHolder. Send callbacks clear the pending flags, hide the tutorial, and restore the
 * state that fits the current 3D mode. Tracking events are stored on the project controller before
 * the state is refreshed, so the refresh reads the new phase. The camera-mode state is chosen in a
 * fixed order: the furniture hint first, then the tracking phase. Work is wrapped in action
 * objects and run with the attached controller, so attach must come before any of it has effect.
 */
package app.configuration

import app.configurator2.AppController
import app.ui.callback.Sharing
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.configurator.ResolutionContext
import app.configurator3.ConfiguratorController
import app.configurator3.ControllerHolder
import app.data.row.DataLayerRegistry
import diagnostics2.ErrorReport.ErrorResult
import app.configurator4.ConfiguratorView.Toolbox
import app.tracking.Initialization.TrackingPhase

class ArPresenter : ControllerHolder(), Sharing {
    /**
     * This flag and the two that follow are all reset together when a send finishes.
     */
    var showPending: Boolean = false

    var hidePending: Boolean = false

    var arPending = false

    /** Set once the AR renderer is ready, cleared when AR fails (ArCameraFragment). */
    var isArEnabled = false

    val mainQueue = ResolutionContext(0)

    /**
     * The user tutorial state: either an AR state or a white page state.
     */
    enum class ArState(val isContentDisplayed: Boolean = true) {
        /** Default state. */
        IDLE,

        /** AR tracking, waiting for a click. */
        AR_TRACKING_NEEDS_CLICK(isContentDisplayed = false),

        /** AR tracking with some furniture. */
        AR_TRACKING_WITH_FURNITURE,

        /** Tracking, but no furniture found. */
        AR_NEEDS_FURNIURE(isContentDisplayed = false),

        /** AR is initializing. */
        AR_INITIALIZING(isContentDisplayed = false),

        /** AR is searching. */
        AR_SEARCHING(isContentDisplayed = false),

        /** Whitepage edition, step 1. */
        WHITE_PAGE_EDITION_STEP1,

        /** Whitepage edition, step 2. */
        WHITE_PAGE_EDITION_STEP2,

        /** White page with camera. */
        WHITE_PAGE_CAMERA,
    }

    /** Indicates if the toolbox is currently being displayed. */
    enum class Visibility constructor(
        /** @return `true` if currently displayed. */
        val isDisplayed: Boolean,
    ) {
        /** Hidden or programmed for hiding. */
        HIDDEN(false),

        /** Displayed or programmed for displaying. */
        DISPLAYED(true),
    }

    ///region Interface

    override fun onSendStarted() {
    }

    /**
     * Flags are cleared and the tutorial hidden before the per-mode state is restored.
     */
    override fun onSendFinished() {
        showPending = false
        hidePending = false
        arPending = false

        runWithController { configurator: ConfiguratorController ->
            configurator.projectController.updateUserTutorialState(
                Visibility.HIDDEN,
            )

            // AR only refreshes while the renderer is enabled. Both white-page modes force a fixed
            // state, and every other mode leaves the state as it is.
            when (configurator.projectController.mode3d) {
                Mode3d.AR -> {
                    if (isArEnabled) {
                        // The stored search phase is re-posted with forcePost true, then the
                        // sequence is applied again as the part type, also forced.
                        onArEvent(configurator.projectController.searchState, forcePost = true)
                        runWithController(
                            SetPartTypeAction(
                                configurator
                                    .projectController.sequence,
                                this,
                                true,
                            ),
                        )
                    }
                }
                Mode3d.WHITEPAGE_CAMERA -> configurator.projectController.setUserContextState(
                    ArState.WHITE_PAGE_CAMERA,
                    force = true,
                )
                Mode3d.WHITEPAGE_EDITOR -> configurator.projectController.setUserContextState(
                    ArState.WHITE_PAGE_EDITION_STEP1,
                    force = true,
                )
                else -> Unit
            }
        }
    }

    fun attach(
        controller: ConfiguratorController,
    ) {
        // The controller is stored before this presenter is registered through showResult.
        this.controller = controller
        controller.showResult(this)
    }

    fun detach() {
        // The controller is cleared only after this call, which still uses it.
        runWithController { it.showError(it) }
        controller = null
    }

    ///endregion Interface

    fun showToolbox() {
        runWithController { configurator: ConfiguratorController ->
            if (!configurator.projectController.userTutorialState.isDisplayed) {
                configurator.presenter
                    .openToolbox(Toolbox.NO_TOOLBOX)
                configurator.projectController.updateUserTutorialState(Visibility.DISPLAYED)
            }
        }
    }

    /**
     * Stores the received AR state and refreshes the [ArState].
     */
    internal fun onArEvent(arEvent: TrackingPhase, forcePost: Boolean) {
        // The phase must be stored before updateArState runs, because that method reads
        // projectController.searchState.
        runWithController { configurator: ConfiguratorController ->
            configurator.projectController.searchState = arEvent
            configurator.projectController.listener.onUserContextStateChanged()
            configurator.updateArState(forcePost)
        }
    }

    /**
     * This builds the same SetPartTypeAction that onSendFinished creates, with force false unless
     * it is given.
     */
    private fun setPartType(
        currentPartType: Short,
        force: Boolean = false,
    ) {
        runWithController(
            SetPartTypeAction(
                currentPartType,
                this,
                force
            )
        )
    }

    /**
     * Check for the [ArState].
     */
    private fun checkTutorial(
        keepTutorialOnScreen: Boolean = false,
    ) {
        // The check runs as a TutorialCheckAction, and by default the tutorial does not have to
        // stay on screen.
        runWithController(
            TutorialCheckAction(this, keepTutorialOnScreen)
        )
    }

    internal fun postArSetup(readyToStart: Boolean) {
        // The readiness flag, usually from isReadyToStart, is carried by ToolbarRefreshAction.
        runControllerOp(ToolbarRefreshAction(readyToStart))
    }

    /**
     * Refresh the [ArState] from the current AR state.
     */
    internal fun ConfiguratorController.updateArState(forcePost: Boolean) {
        // Modes that do not use the camera return without changing the state.
        if (projectController.mode3d.useCamera()) {
            when {
                // The hint wins over any tracking phase. It applies only when there are no basic
                // configurations, products are not loading, and the preference asks for the hint.
                projectController.projectState.project
                    .basicConfigurations().isEmpty() &&
                        !model.state.areProductsCurrentlyLoading(projectController) &&
                        DataLayerRegistry.preferencesData.isArHintNeeded ->
                    projectController.setUserContextState(
                        ArState.AR_NEEDS_FURNIURE,
                        forcePost,
                    )
                else -> {
                    // Any phase other than these three is reported as an error, and the state is
                    // left unchanged.
                    when (projectController.searchState) {
                        TrackingPhase.SEARCHING -> projectController.setUserContextState(
                            ArState.AR_SEARCHING,
                            forcePost,
                        )
                        TrackingPhase.INITIALIZING -> projectController.setUserContextState(
                            ArState.AR_INITIALIZING,
                            forcePost,
                        )
                        TrackingPhase.TRACKING -> when {
                            // For example, TRACKING with sequence 2 gives
                            // AR_TRACKING_WITH_FURNITURE, whereas sequence 1 with no Vuforia data
                            // needed gives AR_TRACKING_NEEDS_CLICK.
                            projectController
                                .sequence.toInt() == 2 ||
                                    ModelConfiguration.isVuforiaDataNeeded ->
                                projectController
                                    .setUserContextState(
                                        ArState.AR_TRACKING_WITH_FURNITURE,
                                        forcePost,
                                    )
                            else -> projectController.setUserContextState(
                                ArState.AR_TRACKING_NEEDS_CLICK,
                                forcePost,
                            )
                        }
                        else -> AppController.appImplementation().report(
                            ErrorResult.of(
                                IllegalStateException("Unknown AR state received"),
                            ).state,
                        )
                    }
                }
            }
        }
    }

    /**
     * Checks if the app is ready to start.
     *
     * @return true if no big load is in progress and the project has configurations.
     */
    internal fun ConfiguratorController.isReadyToStart(): Boolean {
        // This checks allConfigurations, while updateArState tests basicConfigurations for its
        // furniture hint.
        return !model.state
            .isBigLoadInProgress && !projectController.projectState
            .project.allConfigurations().isEmpty()
    }
}
