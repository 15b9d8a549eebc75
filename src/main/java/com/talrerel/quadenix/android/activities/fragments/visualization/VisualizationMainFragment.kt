/*
 * Runs the main configurator screen: a fragment that implements many view callback interfaces, so
 * the chooser state from AppController can push changes to it. It turns each callback into work on
 * its view holder (through withView, withViewOnUiThread or withViewOrDefault) or into a child or
 * activity fragment operation. Registration with the chooser state is tied to onAttach and
 * onDetach. onCreate must run first because it builds recapAdapter, which onCreateView binds to
 * the top bar's recycler and updateBanner fills. The fragment itself keeps the pending-action
 * flag, the pending view initialization read on resume and that adapter; project data is read
 * again from the chooser state on each call.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.BaseInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionSet
import app.configurator2.AppController
import app.configuration.ArPresenter as AppData
import app.gallery.RecapBanner as RecapBannerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment
import app.search.ui.BaseView as Controller
import app.fragments.RecapController
import app.search.ui.RecapView as RecapPanel
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import app.dialog.SimpleMessageDialog as MessageDialog
import app.dialog.ProjectCreationDialog
import app.permission.DisplayUtils
import app.visualization.ar.ArScreen as ViewHolder
import host.ControllerHost
import analytics2.AnalyticsHub
import android.content.Intent
import com.talrerel.quadenix.android.activities.WebViewChatActivity
import java.io.File
import app.listeners.CellClickListener as StepNextClickListener
import java.math.BigDecimal
import app.adapter.RecyclerSetup as RecyclerBinding
import metrics.Metrics
import popup.PopupDetails as SidePanel
import app.settings.AppParameters as Preferences
import app.caldaro.ProjectSummary as ConfigurationChange
import app.caldaro.ProjectEditState as ProjectState
import app.ui.navigation.CartEntry as RecapItem
import screens.ScreenTutorialListener
import app.project.callbacks.ProjectFormType as SendTarget
import app.util.Pair2 as MutablePair
import app.configurator4.ConfiguratorView.Toolbox
import app.configurator4.InAppConfiguration as ToolboxItem
import app.deeplink.ShareLinkFactory as DirectSendTargets
import app.deeplink.Transition2 as EffectType
import app.deeplink.AnimationMode as EffectsActionType
import app.deeplink.HelpStepLoader as Tutorial
import app.deeplink.ViewAnimator
import util.doOnLaidOut
import app.deeplink.getFragmentString
import app.ui.callback.Sharing as ArView
import app.ui.callback.ConfigurationView as ConfiguratorView
import app.ui.callback.ActionDispatcher
import metrics.Metrics as Filter
import app.ui.callback.ProjectActions as FinalizationView
import views.MenuView
import views.MetricsView
import views.ProjectView
import views.ToolboxView
import app.ui.callback.Refreshable as TopBarView
import app.visualization.ar.ArStateRunnable as ArButtonSetup
import app.visualization.ar.ArCorePopupDismissAction as ArCoreDialogListener
import app.visualization.ar.ArrowIconUpdater as CollapseAnimationListener
import app.visualization.ar.ArCameraFragment
import app.visualization.ar.RemovePartChooserAction
import app.visualization.ar.MultiCatalogLauncher as LoadConfigurationOperation
import app.visualization.ar.SetDialogBundleAction as PendingViewInitialization
import app.visualization.ar.PriceTextUpdater as PriceTransition
import app.visualization.ar.HandleStepAction
import app.visualization.ar.ShowStepHelpAction
import app.visualization.ar.PriceTextAnimatedUpdater as TitleTransition
import app.visualization.ar.TopBannerPresenter as TopBarViewHolder
import app.visualization.ar.ViewAnimationAction as ViewInitialization
import app.visualization.ar.ArScreen as VisualizationViewHolder
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Main configurator fragment.
 */
class VisualizationMainFragment : BaseFragment<ViewHolder>(),
    ConfiguratorView,
    ToolboxView,
    MetricsView,
    FinalizationView,
    ArView,
    ProjectView,
    MenuView,
    SidePanel.PopupListener,
    TopBarView,
    ScreenTutorialListener {

    companion object

    var recapAdapter: RecapBannerAdapter? = null

    // Whether the view initialization still has to run on resume, with the state to restore.
    val viewInitializationPending = MutablePair<Boolean, Bundle?>(false, null)

    var pendingViewAction: ((VisualizationViewHolder) -> Unit)? = null

    val pendingAction: PendingAction = PendingAction()

    /** The screen's controller (top bar, toolbox buttons, messages). */
    val controller: ControllerHost? = ControllerHost(this)

    /**
     * Fills the step help panel found under view from one loaded tutorial step. BUTTON steps show
     * the title and text and hide the photo; CENTER_PHOTO and GIF steps show the title and photo
     * and hide the text. Any other type throws IllegalArgumentException before a listener is set,
     * so callers must pass only these types. The progress row and the next button are set for
     * every accepted type.
     */
    fun bindStepHelp(view: View, step: Tutorial.LoadedStep) {
        val titleView: TextView = view.findViewById(R.id.fragment_visualization_step_help_title)
        val titleDivider: View = view.findViewById(R.id.fragment_visualization_step_help_title_divider)
        val textView: TextView = view.findViewById(R.id.fragment_visualization_step_help_text)
        val photoView: TalrerelImageView = view.findViewById(R.id.fragment_visualization_step_help_photo)
        val closeView: View = view.findViewById(R.id.fragment_visualization_step_help_close)
        val progressTitleView: TextView = view.findViewById(R.id.fragment_visualization_step_help_progress_title)
        val progressBar: ProgressBar = view.findViewById(R.id.fragment_visualization_step_help_progress)
        val nextView: TextView = view.findViewById(R.id.fragment_visualization_step_help_next)
        when (step.step.type) {
            Tutorial.StepType.BUTTON -> {
                titleView.visibility = View.VISIBLE
                titleDivider.visibility = View.VISIBLE
                textView.visibility = View.VISIBLE
                photoView.visibility = View.GONE
                titleView.text = step.title
                textView.text = step.text
            }
            Tutorial.StepType.CENTER_PHOTO, Tutorial.StepType.GIF -> {
                titleView.visibility = View.VISIBLE
                titleDivider.visibility = View.VISIBLE
                textView.visibility = View.GONE
                photoView.visibility = View.VISIBLE
                titleView.text = step.title
                val config: Tutorial.HelpStep = step.step
                // Only GIF uses the step's imageUrl; a GIF step with no url falls back to the
                // bundled tuto_360 drawable, and CENTER_PHOTO always gets tuto_ar. Each image
                // reaches photoView as a Glide request tied to this fragment's lifecycle.
                if (config.type == Tutorial.StepType.GIF) {
                    val gifPath: String? = config.imageUrl
                    if (gifPath != null) {
                        val request: RequestBuilder<Drawable> = Glide.with(this).load(gifPath)
                        photoView.set(request)
                    } else {
                        val request: RequestBuilder<Drawable> = Glide.with(this).load(R.drawable.tuto_360)
                        photoView.set(request)
                    }
                } else {
                    val request: RequestBuilder<Drawable> = Glide.with(this).load(R.drawable.tuto_ar)
                    photoView.set(request)
                }
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${step.step.type}")
        }
        // Closing does not hide the panel here; it goes through onSendFinished on the chooser's AR
        // presenter.
        closeView.setOnClickListener { AppController.getChooserState().arPresenter.onSendFinished() }
        // index is zero-based, so the first of three steps reads the step string followed by "
        // 1/3" and fills the bar to 1 of a max of 3.
        val stepNumber: Int = step.index + 1
        val progressText: String = StringBuilder(16).append(getFragmentString(R.string.step))
            .append(" ").append(stepNumber).append("/").append(step.count).toString()
        progressTitleView.text = progressText
        progressBar.max = step.count
        progressBar.progress = stepNumber
        // With count 3, step numbers 1 and 2 show next and step 3 shows close.
        nextView.text = getFragmentString(if (stepNumber < step.count) R.string.next else R.string.close)
        nextView.setOnClickListener(StepNextClickListener(this, step, 7))
    }

    /**
     * Hiding passes a null step to the same ShowStepHelpAction that showStepHelp uses.
     */
    fun hideStepHelp(step: Tutorial.LoadedStep?) {
        withView(ShowStepHelpAction(null, this))
    }

    /**
     * updateTutorialDisplay calls this with null when the tutorial is displayed.
     */
    fun showStepHelp(step: Tutorial.LoadedStep?) {
        withView(ShowStepHelpAction(step, this))
    }

    /**
     * Maps the button that started the send to a form type and asks the project capture actions to
     * export with both. ADD_TO_CART always means the cart. The two direct-send buttons ask
     * DirectSendTargets for the main or secondary form type of this context, and a null answer
     * throws through !!. Any other action throws IllegalArgumentException, so callers must pass
     * one of these three.
     */
    fun sendProject(source: ActionDispatcher.Action) {
        val target: SendTarget = when (source) {
            ActionDispatcher.Action.ADD_TO_CART -> SendTarget.CART
            ActionDispatcher.Action.DIRECT_SEND_BUTTON_MAIN -> {
                val context: Context = requireContext()
                DirectSendTargets.mainFormType(context)!!
            }
            ActionDispatcher.Action.DIRECT_SEND_BUTTON_SECONDARY -> {
                val context: Context = requireContext()
                DirectSendTargets.secondaryFormType(context)!!
            }
            else -> throw IllegalArgumentException("Unsupported input : $source")
        }
        AppController.getProjectCaptureActions().exportProject(target, source)
    }

    /**
     * The saved state goes to PendingViewInitialization as the default path, and the animation
     * mode goes to ViewInitialization as the view path. onSendFinished calls this with no state
     * and ANIMATE. onResume makes the same call itself, with the state kept in
     * viewInitializationPending and INSTANT.
     */
    fun initializeView(savedState: Bundle?, mode: EffectsActionType) {
        withViewOrDefault<VisualizationViewHolder, Unit>(PendingViewInitialization(this, savedState), ViewInitialization(this, mode))
    }

    /**
     * Lets a caller pass the view block as a plain function of the view holder instead of a
     * receiver lambda; PendingAction.runIfPending uses it.
     */
    fun runWithViewOrDefault(defaultBehavior: () -> Unit, block: (VisualizationViewHolder) -> Unit) {
        withViewOrDefault<VisualizationViewHolder, Unit>(defaultBehavior) { block(this) }
    }

    /**
     * Refreshes first, then may warn about ARCore. The dialog is built only when the
     * AR_CORE_COMPATIBILITY_POPUP preference is false, ARCore support is enabled in resources and
     * the IS_AR_CORE_AVAILABLE preference is false; any other combination shows nothing.
     */
    override fun onSendStarted() {
        refresh()
        val context: Context = this.requireContext()
        if (!Preferences.getBoolean(context, "AR_CORE_COMPATIBILITY_POPUP")) {
            val isAvailable: Boolean = Preferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")
            if (resources.getBoolean(R.bool.enable_arcore_support) && !isAvailable) {
                val dialog: MessageDialog =
                    MessageDialog.create(
                        getFragmentString(R.string.information),
                        getFragmentString(R.string.arcore_unsupported),
                        getFragmentString(R.string.ok)
                    )
                // Not cancelable, so back and outside touches do not dismiss it; its positive
                // button runs ArCoreDialogListener. The ARCORE_UNSUPPORTED_DIALOG tag names it in
                // the child fragment manager.
                dialog.setCancelable(false)
                dialog.positiveCallback = ArCoreDialogListener(this)
                dialog.show(this.getChildFragmentManager(), "ARCORE_UNSUPPORTED_DIALOG")
            }
        }
    }

    override fun isSelected(): Boolean {
        // Back goes to the editors, then closes the open toolbox, before the view is consulted.
        return if (AppController.getChooserState().let { it.handleBack() || it.presenter.isAnyToolboxOpen() }) {
            true
        } else {
            // With a view, hiding the point-of-information popup comes first, and the view
            // holder's own invoke is consulted only when no popup was hidden, through ||. With no
            // view, FalseProvider supplies the answer.
            withViewOrDefault<VisualizationViewHolder, Boolean>(FalseProvider()) { poiPopup.hidePopup(EffectsActionType.ANIMATE) || it() }
        }
    }

    override fun createViewHolder(root: View): ViewHolder {
        return VisualizationViewHolder(root, this)
    }

    /**
     * Hands the shared pendingAction to ShowScreenshotAction. isSendingEnabled and
     * updateToolboxVisibility read the pending flag of this same object.
     */
    override fun onLoadStart() {
        withView(ShowScreenshotAction(pendingAction, this))
    }

    /**
     * Shows metrics as two aligned text columns in a panel at the bottom-start of the root.
     * Nothing happens when metrics display is disabled in ModelConfiguration. The panel is looked
     * up by id on each call and inflated only when it is absent, so later calls reuse it.
     */
    override fun showMetrics(metrics: Metrics) {
        if (!ModelConfiguration.isMetricsDisplayEnabled) return
        withView { val it = this
            // Init metrics views if needed.
            var metricsView: ViewGroup? =
                it.root.findViewById<View?>(R.id.test_metrics_display) as ViewGroup?
            if (metricsView == null) {
                // Inflated without attaching, then added with its own layout params. The root must
                // be a RelativeLayout, since the ALIGN_PARENT rules only apply there; any other
                // root makes the cast below throw ClassCastException.
                metricsView =
                    layoutInflater.inflate(
                        R.layout.configurator_metrics,
                        it.root as ViewGroup,
                        false
                    ) as ViewGroup
                val metricsLayoutParams: RelativeLayout.LayoutParams =
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                metricsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                metricsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                (it.root as RelativeLayout).addView(metricsView, metricsLayoutParams)
            }

            // Update view position :
            val buttonRealHeight: Int =
                it.buttonContainer.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)
                    .height
            (metricsView!!.layoutParams as RelativeLayout.LayoutParams).bottomMargin = buttonRealHeight

            // Find childs views
            val metricsLabelsView: TalrerelTextView =
                metricsView.findViewById(
                    R.id.test_metrics_column_1
                )
            val metricsValuesView: TalrerelTextView =
                metricsView.findViewById(
                    R.id.test_metrics_column_2
                )

            // Display metrics.
            var metricsLabel: StringBuilder =
                StringBuilder()
            var metricsValue: StringBuilder =
                StringBuilder()
            // Stays true until the first kept entry, so separators go only between kept entries
            // and never before the first.
            var metricsAreNull: Boolean =
                true
            // Worked case: entries (Width, 120), (Options, blank) and (blank, blank) give labels
            // "Width\n<b>Options</b>" and values "120\n". The blank pair is dropped. A label-only
            // entry still appends an empty value, so both columns keep the same number of lines.
            for (metric: Metrics.Entry in metrics.entries) {
                val labelForDisplay: String =
                    metric.label
                val valueForDisplay: String =
                    metric.value
                if (labelForDisplay.isBlank()
                    && valueForDisplay.isBlank()
                ) {
                    continue
                }

                // If it's not the first metric, then add break lines.
                if (!metricsAreNull) {
                    metricsLabel.append('\n')
                    metricsValue.append('\n')
                }
                if (valueForDisplay.isBlank()) { // Label only, display it in bold
                    metricsLabel.append(
                        "<b>$labelForDisplay</b>"
                    )
                } else {
                    metricsLabel.append(labelForDisplay)
                }
                metricsValue.append(valueForDisplay)
                metricsAreNull = false
            }
            // When every entry was dropped, or the list was empty, the panel fades out instead of
            // showing empty columns; the old text is left in the views.
            if (metricsLabel.isBlank() && metricsValue.isBlank()) {
                ViewAnimator.create(
                    metricsView, EffectType.ALPHA_OUT
                ).start()
            } else {
                metricsLabelsView.text = metricsLabel
                metricsValuesView.text = metricsValue
                ViewAnimator.create(
                    metricsView, EffectType.ALPHA_IN
                ).start()
            }
        }
    }

    override fun onSendFinished() {
        // After a mode change, the view is rebuilt with no saved state and with animation; the 3D
        // view is made again when the mode's camera need differs from its own, and the camera
        // preview shows in the whitepage camera mode only. The old 3D view goes first: its engine's
        // dispose clears the shared render lists that the new one fills when it is made.
        postOrRun({
            // The mode is read inside the block, so it is the mode when the block runs.
            val mode = AppController.getChooserState().data().mode3d
            val view3d = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d) as ArCameraFragment?
            if (view3d != null && view3d.mode.useCamera() != mode.useCamera()) {
                // commitNow completes the removal synchronously, before the new fragment is added.
                childFragmentManager.beginTransaction().remove(view3d).commitNow()
                childTransaction(ShowVisualization3dFragment)
            }
            // Runs on every mode change, whether or not the 3D fragment was rebuilt.
            childFragmentOperation(block = if (mode == Mode3d.WHITEPAGE_CAMERA) AddCameraFragment else RemoveCameraFragment)
            initializeView(null, EffectsActionType.ANIMATE)
        }, null)
    }

    /**
     * Shows a non-cancelable dialog about missing prices in the child fragment manager under
     * WARNING_DIALOG. The warning button that dispatches WARNINGS is faded in by updateBanner when
     * configurations lack prices.
     */
    override fun showWarnings() {
        val warningDialog: DialogFragment =
            MessageDialog.create(getFragmentString(R.string.warning),
                getFragmentString(R.string.error_no_price),
                getFragmentString(R.string.ok)
            )
        warningDialog.setCancelable(false)
        warningDialog.show(this.childFragmentManager, "WARNING_DIALOG")
    }

    /**
     * Opens the recap panel into the right toolbox container only when it is not yet ready, so a
     * repeated send reuses the open panel. It then passes the state to the recap controller for
     * the same source.
     */
    override fun sendTo(stateToSend: ProjectState, source: ActionDispatcher.Action) {
        val finalizationPageController = getRecapController(source)
        val recapPanel: RecapPanel = getRecapController(source).sender
        if (!recapPanel.isReady2) {
            recapPanel.openFragment(BaseFragment.OpeningMode.NORMAL, R.id.visualization_toolbox_right_container)
        }
        finalizationPageController.setState(stateToSend)
    }

    /**
     * Only CONFIGURATOR_SCREEN_ID matches, the id that updateTutorialDisplay passes to showScreen.
     * On a match it queues HandleStepAction with no step on the UI thread before returning true.
     * Any other id, null included, returns false with no side effect.
     */
    override fun contains(screenId: Any?): Boolean {
        if ("CONFIGURATOR_SCREEN_ID" == screenId) {
            withViewOnUiThread(
                HandleStepAction(null,
                    this
                )
            )
            return true
        }
        return false
    }

    /**
     * After a successful save, the snackbar offers to open the project; ProjectOpener receives the
     * project given here. controller is a val set to a new ControllerHost at construction, so the
     * !! holds.
     */
    override fun openProject(project: Project) {
        val host: ControllerHost = controller!!
        val messageText = getFragmentString(R.string.sentence_success_saved)
        host.showSnackbar(
            messageText,
            actionText = getFragmentString(R.string.open_project),
            action = ProjectOpener(project)
        )
    }

    /**
     * A pending action takes priority: when runIfPending ran one, this returns true and skips the
     * toolbox update. Otherwise toolbox visibility is recomputed and false is returned.
     */
    override fun isSendingEnabled(): Boolean {
        val pendingActionExecuted = pendingAction.runIfPending()
        if (pendingActionExecuted) return true
        updateToolboxVisibility()
        return false
    }

    /**
     * A null change throws through !!. A non-null change is added as a capture for the chooser's
     * current project state.
     */
    override fun onConfigured(configurations: ConfigurationChange?) {
        val app = AppController
        app.getProjectCaptureActions().addCapture(app.getChooserState().data().projectState, configurations!!)
    }

    /**
     * Maps a finalize source to a recap navigation entry: ADD_TO_CART goes to RECAP_CART, and both
     * direct-send buttons go to RECAP_ALL. Anything else, null included, throws
     * IllegalArgumentException, because a when on a nullable value falls to else. The controller
     * comes from messageDisplay, which must be non-null. init runs only while isReady2 is false.
     */
    fun getRecapController(source: ActionDispatcher.Action?): RecapController {
        val location =
            when (source) {
                ActionDispatcher.Action.ADD_TO_CART -> Controller.NavigationEntry.RECAP_CART
                ActionDispatcher.Action.DIRECT_SEND_BUTTON_MAIN,
                ActionDispatcher.Action.DIRECT_SEND_BUTTON_SECONDARY,
                -> Controller.NavigationEntry.RECAP_ALL
                else -> throw IllegalArgumentException("Unsupported project finalize source : $source")
            }

        val finalizationPageController = this.messageDisplay!!.createAdapter(location) as RecapController
        if (!finalizationPageController.isReady2) {
            finalizationPageController.init()
        }

        return finalizationPageController
    }

    /**
     * Registers with the chooser state as soon as a context exists. onDetach unregisters, so the
     * two calls stay paired over the fragment's attachment.
     */
    override fun onAttach(context: android.content.Context) {
        super.onAttach(
            context
        )
        AppController.getChooserState().register(
            this
        )
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(
            savedInstanceState
        )

        // Tracks the project once per fragment creation, with the 3D mode and project read from
        // the chooser state at that moment.
        AppController.getChooserState().data().let { AnalyticsHub.configuratorAnalytics.trackProject(it.mode3d, it.projectState.project) }
        val point: Point = DisplayUtils.screenSize(this.requireActivity())
        // Banner items get the larger of a sixth of the screen width and the dimension. On a 1080
        // px wide screen the sixth is 180, so a 150 px dimension gives 180 and a 200 px dimension
        // gives 200.
        val other: Int = point.x / 6
        val maxWidth: Int =
            Math.max(
                resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_item_width),
                other
            )
        // Built here because onCreate always runs before onCreateView, which binds this adapter
        // through !!.
        this.recapAdapter =
            RecapBannerAdapter(
                this,
                maxWidth
            )
    }

    /**
     * The album flag chooses between the layout with a side view and the plain layout.
     */
    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        val root: View =
            inflater.inflate(
                if (ModelConfiguration.isConfiguratorAlbumEnabled) R.layout.fragment_visualization__with_sideview else R.layout.fragment_visualization,
                container,
                false
            )
        // The bindings below reach the top bar and buttons through the view holder, after
        // attachContent has been given the root and the saved state.
        attachContent(root, savedInstanceState)
        withView { val it = this
            // Each button defers to the chooser state or its AR presenter, except chat, which
            // starts WebViewChatActivity directly. The chat button is made visible later, in
            // showSuccess, and only when chat_url is set.
            controller!!.attachTopBar(it.topBar)
            it.closeButton.setOnClickListener { AppController.getChooserState().exit() }
            it.helpButton.setOnClickListener { AppController.getChooserState().arPresenter.showToolbox() }
            it.settingsButton.setOnClickListener { AppController.getChooserState().dispatch(ActionDispatcher.Action.SETTINGS) }
            it.chatButton.setOnClickListener { startActivity(Intent(requireContext(), WebViewChatActivity::class.java)) }
            it.warningButton.setOnClickListener { AppController.getChooserState().dispatch(ActionDispatcher.Action.WARNINGS) }
            // The binding is kept in recyclerSetups, with change animations turned on before
            // apply.
            val recyclerBinding: RecyclerBinding =
                RecyclerBinding.createLinear(it.topBar.recapRecycler, recapAdapter!!, 0)
            recyclerBinding.animateChanges = true
            recyclerSetups.add(recyclerBinding)
            recyclerBinding.apply()
            doOnLaidOut(root, StartVisualizationTransition(this@VisualizationMainFragment, savedInstanceState, root))
        }
        return root
    }

    /**
     * Screen size is refreshed on each resume. When viewInitializationPending is flagged,
     * initialization runs with the state kept there and INSTANT, unlike onSendFinished, which
     * animates.
     */
    override fun onResume() {
        super.onResume()
        withView(ScreenSizeUpdater())
        if (viewInitializationPending.first) {
            val savedState: Bundle? = viewInitializationPending.second
            withViewOrDefault<VisualizationViewHolder, Unit>(PendingViewInitialization(this, savedState), ViewInitialization(this, EffectsActionType.INSTANT))
        }
    }

    /**
     * The base state is saved first, then StateSaver writes the view's state into the same bundle.
     */
    override fun onSaveInstanceState(outState: android.os.Bundle) {
        super.onSaveInstanceState(
            outState
        )
        withView(StateSaver(outState))
    }

    /**
     * The controller lets go of the holder's views first, and only then does the base class run
     * its own teardown.
     */
    override fun onDestroyView() {
        withView { val it = this
            controller!!.detachViews(it)
        }
        super.onDestroyView()
    }

    /**
     * Pending callbacks on the view are cancelled before the base onStop runs.
     */
    override fun onStop() {
        withView(PendingCallbacksCanceller())
        super.onStop()
    }

    override fun onDetach() {
        AppController.getChooserState().unregister(this)
        super.onDetach()
    }

    /**
     * Pauses the AR session of the 3D fragment when destroy is true and resumes it when false; the
     * callers are pause3dFragment and hideBanner. When the mode uses the camera and
     * IS_AR_CORE_AVAILABLE is set, it returns without touching the fragment. The work runs on the
     * io scheduler, and its disposable is added under the 3DState key. The cast to
     * ArCameraFragment throws inside that work if the container holds another fragment type.
     */
    fun update3dFragment(destroy: Boolean) {
        if (AppController.getChooserState().data().mode3d.useCamera()) {
            val context = this.requireContext()
            if (Preferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
                return
            }
        }
        val fragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)
        if (fragment != null) {
            disposableRegistry.add(
                "3DState",
                Completable.fromRunnable { (fragment as ArCameraFragment).run { if (destroy) pauseArSession() else resumeArSession() } }.subscribeOn(Schedulers.io()).subscribe()
            )
        }
    }

    override fun showOptions() {
        childFragmentOperation(block = AddSettingsFragment)
    }

    override fun showLoading() {
        childFragmentOperation(block = RemoveMultiCatalogFragment)
    }

    override fun hideLoading() {
        childFragmentOperation(block = RemovePartChooserAction)
    }

    override fun showError() {
        childFragmentOperation(block = AnimateToolbox)
    }

    override fun hideError() {
        childFragmentOperation(block = RemoveVideosFragment)
    }

    /**
     * The videos fragment is handled first. Then, on the UI thread, the AR button setup is posted
     * to the root with the AR state, the activity and ARCore availability read at that point. The
     * chat button only ever becomes visible here, when chat_url is not blank; a blank url leaves
     * it as it was.
     */
    override fun showSuccess() {
        childFragmentOperation(block = RemoveVideosFragment)
        withViewOnUiThread { val visualizationBindings = this
            val activity: FragmentActivity = this@VisualizationMainFragment.requireActivity()
            val arState: AppData.ArState = AppController.getChooserState().data().userContextState
            val isAvailable: Boolean = Preferences.getBoolean(visualizationBindings.context, "IS_AR_CORE_AVAILABLE")
            visualizationBindings.root.post(ArButtonSetup(arState, visualizationBindings, activity, isAvailable))
            if (getFragmentString(R.string.chat_url).isNotBlank()) {
                visualizationBindings.chatButton.visibility = View.VISIBLE
            }
        }
    }

    override fun setSendTarget(recapStyle: ConfiguratorView.SendTarget) {
        childFragmentOperation(block = RemoveRecapFragmentOnDismiss)
    }

    override fun onSendTargetSelected(recapStyle: ConfiguratorView.SendTarget) {
        childFragmentOperation(block = AddRecapForStyle(recapStyle))
    }

    override fun scrollToTop() {
        childFragmentOperation(block = MultiCatalogFragmentDismisser())
    }

    override fun setBannerCollapsed(collapsed: Boolean) {
        childFragmentOperation(block = CaptureVisibilitySetter(collapsed))
    }

    /**
     * Rebuilds the top bar from the chooser's current project state: bar visibility, price mode,
     * banner items, collapse state, monthly and plain price, title and the missing-price warning.
     * An empty selection becomes null for displayPrice, price and priceAsString alike, so all
     * three work on the same set.
     */
    override fun updateBanner(bannerState: ConfiguratorView.BannerState, refreshItems: Boolean, recap: TopBannerRecap?) {
        withView { val viewHolder: VisualizationViewHolder = this
            val topBar: TopBarViewHolder = viewHolder.topBar
            val adapter: RecapBannerAdapter = recapAdapter!!
            val projectState: ProjectState = AppController.getChooserState().data().projectState
            val displayPrice: Boolean = projectState.project.displayPrice(
                if (projectState.selectedConfigurationIds.isEmpty()) null else projectState.selectedConfigurationIds
            )
            // The banner needs a non-disabled state and a recap with at least one item; a null
            // recap counts as no banner.
            val hasBanner: Boolean =
                bannerState != ConfiguratorView.BannerState.DISABLED && recap != null && recap.items.isNotEmpty()
            val hasProjectName: Boolean =
                projectState.isProjectSaved() && projectState.project.name().isNotEmpty()
            val hasSelection: Boolean = projectState.getSelectedConfigurationIds().isNotEmpty()
            // A saved, named project with nothing selected shows its name. Otherwise a single
            // configuration shows its furniture name, or "" when that is blank. Three selected ids
            // without a single configuration show "3 " plus the multiple-selection text. No
            // selection shows the products format filled with the number of basic configurations.
            val title: String = if (hasProjectName && !hasSelection) {
                projectState.project.name()
            } else {
                val configuration: Configuration? = projectState.getSingleConfiguration()
                if (configuration != null) {
                    val name: String? = configuration.furniture().name()
                    if (name == null || name.isBlank()) "" else name
                } else if (hasSelection) {
                    StringBuilder(50).append(projectState.getSelectedConfigurationIds().size).append(" ")
                        .append(Model.instance().text(Strings.CONFIGURATOR_SELECTION_MULTIPLE)).toString()
                } else {
                    val format: String = Model.instance().text(Strings.CONFIGURATOR_N_PRODUCTS)
                    String.format(format, projectState.project.basicConfigurations().size)
                }
            }
            val priceStateShown: Boolean =
                topBar.recapEnabled && projectState.project.displayPrice()
            // The bar shows when any of banner, price, title or recap price applies, and the call
            // always passes ANIMATE.
            topBar.animateTopBar(
                hasBanner || displayPrice || !title.isBlank() || priceStateShown,
                EffectsActionType.ANIMATE
            )
            val priceMode: TopBarViewHolder.PriceMode =
                if (projectState.project.hasConfigurationWithVariants()) {
                    TopBarViewHolder.PriceMode.INDICATIVE_PRICE_VARIANTS
                } else {
                    TopBarViewHolder.PriceMode.INDICATIVE_PRICE_SIMPLE
                }
            // The legend and text colours are redone only when the price mode changes, not on
            // every update.
            if (priceMode != topBar.priceMode) {
                topBar.priceMode = priceMode
                topBar.updatePriceLegend()
                topBar.updateTextColors()
            }
            // animateVisibility gets the previous and the new state, and its result becomes the
            // stored flag, which the collapse timing below reads.
            topBar.bannerDisplayed = topBar.animateVisibility(
                topBar.bannerDisplayed,
                hasBanner,
                topBar.recapBanner,
                topBar.fadeInTransition,
                topBar.fadeOutTransition
            )
            // Items are replaced only when refreshItems is set. A null recap posts an empty list;
            // otherwise each entry built by RecapItem.buildEntries is wrapped in one banner item.
            if (refreshItems) {
                if (recap == null) {
                    adapter.postItems(emptyList())
                } else {
                    val items = ArrayList<RecapBannerAdapter.RecapBannerItem>()
                    for (recapItem: RecapItem in RecapItem.buildEntries(recap.items, false)) {
                        items.add(adapter.RecapBannerItem(recapItem))
                    }
                    adapter.postItems(items)
                }
            }
            val collapsed: Boolean = bannerState.isCollapsed
            // Only a change of collapse state animates. Collapsing shrinks the recycler container
            // with deceleration, and expanding grows it with overshoot, over 300 ms. The change
            // animates only while the banner is displayed and is instant otherwise. The arrow
            // fades out, and CollapseAnimationListener gets the new state when that fade ends.
            if (collapsed != topBar.isCollapsed) {
                topBar.isCollapsed = collapsed
                val effect: EffectType = if (collapsed) EffectType.COLLAPSE_HEIGHT else EffectType.EXPAND_HEIGHT
                val mode: EffectsActionType =
                    if (topBar.bannerDisplayed) EffectsActionType.ANIMATE else EffectsActionType.INSTANT
                val interpolator: BaseInterpolator =
                    if (collapsed) DecelerateInterpolator() else OvershootInterpolator()
                val heightAnimator: ViewAnimator = ViewAnimator.create(topBar.recapRecyclerContainer, effect)
                heightAnimator.interpolator = interpolator
                heightAnimator.setTiming(mode)
                heightAnimator.duration = 300L
                heightAnimator.start()
                val arrowAnimator: ViewAnimator = ViewAnimator.create(topBar.collapseButton, EffectType.ALPHA_OUT)
                arrowAnimator.onEnd = CollapseAnimationListener(topBar, collapsed)
                arrowAnimator.start()
            }
            // The monthly price gets the real price only when the price value is to be shown and
            // displayPrice holds; otherwise null is passed with the same catalog.
            if (topBar.showPriceValue && displayPrice) {
                val catalog: Catalog = projectState.getCatalog()
                val price: BigDecimal = projectState.project.price(
                    if (projectState.selectedConfigurationIds.isEmpty()) null else projectState.selectedConfigurationIds
                )
                topBar.showMonthlyPrice(catalog, price)
            } else {
                topBar.showMonthlyPrice(projectState.getCatalog(), null)
            }
            // When price is not displayed the text is empty, and a null from priceAsString becomes
            // empty through orEmpty below.
            val priceText: String? = if (displayPrice) {
                projectState.project.priceAsString(
                    if (projectState.selectedConfigurationIds.isEmpty()) null else projectState.selectedConfigurationIds
                )
            } else {
                ""
            }
            // The old flag is read before it is overwritten after the call, so animateVisibility
            // sees the change. Price and title share the top bar's one TransitionSet for both
            // showing and hiding.
            val wasPriceDisplayed: Boolean = topBar.priceDisplayed
            val priceContainer: View = topBar.priceLayout
            val priceTransition: TransitionSet = topBar.transitionSet
            topBar.animateVisibility(
                wasPriceDisplayed,
                displayPrice,
                priceContainer,
                priceTransition,
                priceTransition,
                PriceTransition(topBar, priceText.orEmpty())
            )
            topBar.priceDisplayed = displayPrice
            val displayTitle: Boolean = !title.isBlank()
            val wasTitleDisplayed: Boolean = topBar.titleDisplayed
            val titleContainer: View = topBar.titleLayout
            val titleTransition: TransitionSet = topBar.transitionSet
            topBar.animateVisibility(
                wasTitleDisplayed,
                displayTitle,
                titleContainer,
                titleTransition,
                titleTransition,
                TitleTransition(topBar, title)
            )
            topBar.titleDisplayed = displayTitle
            // The warning shows only when the feature is enabled and the price check fails for the
            // project's basic configurations; it fades in or out on every update.
            val currentProjectState: ProjectState = AppController.getChooserState().data().projectState
            val showNoPriceWarning: Boolean = if (!ModelConfiguration.isNoPriceWarningEnabled) {
                false
            } else {
                val configurations: Collection<Configuration> = currentProjectState.project.basicConfigurations()
                !ProjectRecapView.Companion.checkConfigurationsPriceAvailability(configurations)
            }
            if (showNoPriceWarning) {
                ViewAnimator.create(viewHolder.warningButton, EffectType.ALPHA_IN).start()
            } else {
                ViewAnimator.create(viewHolder.warningButton, EffectType.ALPHA_OUT).start()
            }
        }
    }

    /**
     * Closing the popup closes whatever toolbox is open.
     */
    override fun onCloseClicked() {
        AppController.getChooserState().toolbox().setToolbox(Toolbox.NO_TOOLBOX)
    }

    override fun showCategoryChooser(chooser: ConfigurationViewCategoryChooser) {
        childFragmentOperation(block = AddShadeCategoryChooser(chooser))
    }

    override fun onDetailsClicked(c: SidePanel.PopupItem?) {
    }

    /**
     * Removes the ScreenshotatorFragment that showRating added to the activity, found by the same
     * tag and removed with fades. The activity's overlay fades out even when no such fragment was
     * found. getActivity must return a BaseActivity, or the cast throws.
     */
    override fun hideCategoryChooser() {
        activityFragmentOperation { fm: androidx.fragment.app.FragmentManager ->
            val activity: BaseActivity =
                getActivity() as BaseActivity
            val fragment = fm.findFragmentByTag(
                "ScreenshotatorFragmentTag"
            )
            if (fragment != null) {
                val transaction = fm.beginTransaction()
                transaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                transaction.remove(fragment).commitNow()
            }
            ViewAnimator.create(
                activity.overlayContainer, EffectType.ALPHA_OUT
            ).start()
        }
    }

    override fun onVisualizeClicked(c: SidePanel.PopupItem?) {
    }

    override fun hideBanner() {
        update3dFragment(false)
    }

    /**
     * The recap controller for this source asks for a project name, given the file and source.
     */
    override fun exportFile(file: File?, source: ActionDispatcher.Action) {
        getRecapController(source).showProjectNameDialog(file, source)
    }

    override fun showConfiguration(configuration: Configuration) {
        childFragmentOperation(block = AddMultiCatalogReplacement(configuration))
    }

    /** The presenter's opening of the settings toolbox (Toolbox.SETTINGS). */
    override fun hideFile() {
        childFragmentOperation(block = AddSettingsFragment)
    }

    override fun closeSettings() {
        childFragmentOperation(block = RemoveSettingsFragment)
    }

    override fun onPause2() {
        childFragmentOperation(block = ChooserCloser())
    }

    override fun openMenu() {
        withView(ButtonClickHandler(ActionDispatcher.Action.MENU_GENERAL, this))
    }

    override fun hide() {
        withViewOnUiThread(ButtonSlideOutAnimator())
    }

    /** Both callers (ConfiguratorPresenter.showMenu, setEnabled) show the parts: the flag is the slide-in's instant. */
    override fun setVisible(visible: Boolean) {
        withViewOnUiThread(ButtonSlideInAnimator(visible))
    }

    override fun setCollapsed(collapsed: Boolean) {
        withViewOnUiThread {
            // Collapsing closes the open button groups; expanding leaves them closed.
            if (collapsed) {
                for (group in buttonManager.buttonGroups.values.toList()) {
                    if (group.opened) buttonManager.toggleGroup(buttonContainer, group.groupKey, false, null)
                }
            }
        }
    }

    override fun isExpanded(): Boolean {
        AppController.getChooserState().exit()
        return false
    }

    override fun showPrice() {
        childFragmentOperation { topBar.showTopBar() }
    }

    override fun shouldConsumeBack(): Boolean {
        return false
    }

    override fun hideKeyboard() {
        childFragmentOperation(block = RemoveShadeCategoryChooser)
    }

    override fun onLoadEnd() {
    }

    /**
     * This fragment, which implements SidePanel.PopupListener, is passed to the popup along with
     * the point wrapped as a PointOfInterestItem.
     */
    override fun showPointOfInformation(pointOfInformation: PointOfInformation) {
        childFragmentOperation { _: androidx.fragment.app.FragmentManager ->
            this.poiPopup.show(
                this@VisualizationMainFragment,
                SidePanel.PointOfInterestItem(pointOfInformation),
                EffectsActionType.ANIMATE
            )
        }
    }

    override fun hideRating() {
        childFragmentOperation(block = MultiCatalogRemover())
    }

    override fun showFile(effectResult: File) {
        childFragmentOperation(block = ImageFileSetter(effectResult))
    }

    /**
     * Clears the activity's overlay container, then adds a new ScreenshotatorFragment there under
     * the tag that hideCategoryChooser looks up. The add is committed at once with fades, and the
     * overlay fades in. Earlier overlay views are dropped first, so only this fragment shows
     * there.
     */
    override fun showRating() {
        activityFragmentOperation { fm2: androidx.fragment.app.FragmentManager ->
            val host: BaseActivity =
                getActivity() as BaseActivity
            val screenshotatorFragment =
                ScreenshotatorFragment()
            host.overlayContainer.removeAllViews()
            fm2.beginTransaction().setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
                .add(
                    host.overlayContainer.id,
                    screenshotatorFragment,
                    "ScreenshotatorFragmentTag"
                )
                .commitNow()
            ViewAnimator.create(
                host.overlayContainer, EffectType.ALPHA_IN
            ).start()
        }
    }

    override fun showSavingDenied() {
        childFragmentOperation(block = AddProjectRecap)
    }

    override fun pause3dFragment() {
        update3dFragment(true)
    }

    /**
     * With a view, CenterViewPendingRunner decides; without one, the answer comes from
     * FalseProvider.
     */
    override fun hasUnsavedChanges(): Boolean {
        return withViewOrDefault<VisualizationViewHolder, Boolean>(FalseProvider(), CenterViewPendingRunner)
    }

    override fun showItemSelection(item: ToolboxItem) {
        childFragmentOperation(block = ToolChooserShower(item))
    }

    override fun updateButtons(classesToUpdate: List<app.configurator4.ConfiguratorView.PanelSection>, animate: Boolean) {
        withView(BuildToolbarActions(classesToUpdate, animate))
    }

    override fun loadConfiguration(configuration: Configuration?) {
        childFragmentOperation(block = LoadConfigurationOperation(configuration))
    }

    override fun saveConfiguration(configuration: Configuration) {
        childFragmentOperation(block = MultiCatalogAdder(configuration))
    }

    override fun displayConfiguration(configuration: Configuration) {
        childFragmentOperation(block = AddVideosFragment(configuration))
    }

    override fun dispatch(input: ActionDispatcher.Action) {
        withView(ButtonClickHandler(input, this))
    }

    override fun showTopBanner() {
        childFragmentOperation(block = RemoveRecapFragment)
    }

    /**
     * Shows ProjectCreationDialog for the current project in the activity's fragment manager, with
     * this fragment set as its listener.
     */
    override fun showSaveDialog() {
        activityFragmentOperation(true) { fm: FragmentManager ->
            val banner = ProjectCreationDialog.newInstance(
                this@VisualizationMainFragment.requireContext(),
                AppController.getChooserState().data().projectState.project
            )
            banner.setListener(this@VisualizationMainFragment)
            banner.show(fm, "VisualizationProjectCreation")
        }
    }

    override fun hideOptions() {
        childFragmentOperation(block = RemoveSettingsFragment)
    }

    override fun showHelp() {
        withView(HandleStepAction(null, this))
    }

    override fun refresh() {
        withView(ViewResetter())
    }

    /** A new selection filter: the screen shows the project update it gives. */
    override fun showFilter(filter: Filter) {
        withView(ViewResetter())
    }

    /** The presenter's album refresh (another product shown): the side view shows its album. */
    override fun reset() {
        childFragmentOperation(block = ShowAlbumFragment)
    }

    /** Drops the views still kept for exit animations in the side containers. */
    override fun clear() {
        withView(ContainerClearer())
    }

    override fun setToolboxDisplayed(displayed: Boolean) {
        withViewOnUiThread(if (displayed) ButtonSlideInAnimator(false) else ButtonSlideOutAnimator())
    }

    /**
     * The toolbox buttons show only when no toolbox is open and no action is pending; a pending
     * action hides them whatever the toolbox state.
     */
    fun updateToolboxVisibility() {
        withView {
            val noToolbox: Boolean = AppController.getChooserState().toolbox().currentToolbox == Toolbox.NO_TOOLBOX
            val toolboxVisible: Boolean = if (!pendingAction.pending) noToolbox else false
            controller!!.setToolboxVisible(toolboxVisible)
        }
    }

    /**
     * On the UI thread, the touch intercept view follows the tutorial's display flag. Showing also
     * passes CONFIGURATOR_SCREEN_ID, the id that contains recognises, to the activity's
     * showScreen, then shows step help.
     */
    override fun updateTutorialDisplay() {
        withViewOnUiThread { val it = this
            val tutorialState: AppData.Visibility = AppController.getChooserState().data().userTutorialState
            if (tutorialState.isDisplayed) {
                it.touchInterceptView.visibility = View.VISIBLE
            } else {
                it.touchInterceptView.visibility = View.GONE
            }
            if (tutorialState.isDisplayed) {
                (requireActivity() as BaseActivity).showScreen("CONFIGURATOR_SCREEN_ID")
                showStepHelp(null)
            } else {
                hideStepHelp(null)
            }
        }
    }

    /**
     * Holds the pending flag that is shared by onLoadStart's ShowScreenshotAction,
     * isSendingEnabled and updateToolboxVisibility.
     */
    inner class PendingAction {

        /** The fragment this action belongs to. */
        val fragment: VisualizationMainFragment get() = this@VisualizationMainFragment

        var pending: Boolean = false

        /**
         * With the flag set, ClearManagerFlag is passed as the default and AnimateAndResetFlag as
         * the view block, both built from this object. True is returned whichever of them runs,
         * and false when nothing was pending.
         */
        fun runIfPending(): Boolean =
            if (pending) {
                runWithViewOrDefault(
                    ClearManagerFlag(this),
                    { screen: VisualizationViewHolder -> AnimateAndResetFlag(this, this@VisualizationMainFragment)(screen) }
                )
                true
            } else {
                false
            }
    }
}
