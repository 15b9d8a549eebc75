/*
 * Shows a recap of the current project's configurations, with a price line, a row of action
 * buttons and either an empty view or a child fragment with a list or a single item. onAttach
 * builds the project list, project detail and sender controllers through messageDisplay and
 * registers the fragment as a listener on AppController and on the detail controller, and onDetach
 * removes both registrations. onCreateView picks the buttons from the DisplayMode stored in the
 * arguments by create(). Later, refresh() re-reads the detail controller's displayMode to swap
 * views and recompute the price. onConfigured uses the lazily computed RecapState to either rename
 * and save an existing project or add a capture to the current project state.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks3.ConfigurationCallback
import app.callbacks3.FormSentListener
import app.callbacks3.ItemCallback
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.price.ConfigurationPrices
import app.search.ui.ActionView
import app.search.ui.BaseView
import app.search.ui.ProjectDetailView
import app.search.ui.ProjectListView
import app.search.ui.RecapView
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.dialog.SenderFormDialog
import ui.widgets.ResourceAwareViewHolder
import app.listeners.OnClickDispatcher
import app.caldaro.ProjectSummary
import app.configurator4.ConfiguratorView.Toolbox
import app.deeplink.Transition2 as AnimationType
import androidx.core.content.ContextCompat as ColorResolver
import app.visualization.ar.RecapButtonBinder
import app.deeplink.ShareLinkFactory
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.deeplink.getFragmentString as stringRes
import app.deeplink.getFragmentString as viewString
import app.visualization.ar.RecapButtonBinder as ActionButtonSetup
import app.ui.callback.ActionDispatcher
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import widgets.TextDisplay
import java.io.Serializable
import java.util.LinkedHashMap

class ToolRecap : BaseFragment<ResourceAwareViewHolder>(), ActionView, ConfigurationCallback, ItemCallback {
    /**
     * Read once from the arguments; requireArguments() throws if the fragment was not built with
     * create(). A null or unknown value makes onCreateView throw.
     */
    private val displayMode: Lazy<Serializable?> = lazy {
        requireArguments().getSerializable(DISPLAY_MODE)
    }

    /**
     * Cached on first use by onItemAdded or onItemRemoved, so later reads keep that first
     * projectState object.
     */
    private val sendTarget = lazy {
        AppController.instance().data().projectState
    }

    /**
     * Built in onAttach and set to null in onDetach.
     */
    private var senderController: RecapView? = null
    private var projectController: ProjectListView? = null
    /**
     * Every method that uses this controller with !! needs onAttach to have run first.
     */
    internal var recapController: ProjectDetailView? = null
    /**
     * Set in onCreateView from the final button count and read by updateButtons to decide whether
     * the dividers fade in.
     */
    private var hasVisibleActions = false

    /**
     * Computed only once, so a project saved or re-typed later keeps the first result. If this is
     * read before onAttach, recapController is null and CREATION is cached for good. Example: a
     * saved project with USER_CAPTURE gives EDITION_CAPTURE, and a saved one with any type other
     * than the two captures gives EDITION_ROOM.
     */
    private val screenState: Lazy<RecapState> = lazy {
        val project = recapController?.project
        when {
            project == null -> RecapState.CREATION
            !project.isSavedForUser() -> RecapState.CREATION
            else -> when (project.environment().type()) {
                EnvironmentType.WHITEPAGE_CAPTURE -> RecapState.EDITION_WHITEPAGE
                EnvironmentType.USER_CAPTURE -> RecapState.EDITION_CAPTURE
                else -> RecapState.EDITION_ROOM
            }
        }
    }

    /**
     * Back is consumed only while the detail controller shows a back button, which returns it to
     * the list. Returning false lets the caller handle back.
     */
    override fun onBackPressed(): Boolean {
        val controller = recapController
        if (controller != null && controller.displayMode.displayBackButton()) {
            recapController!!.resetToList()
            return true
        }
        return false
    }

    /**
     * The priced configurations depend on displayMode: none without content, all of them in list
     * mode, otherwise only the single current configuration, which must then be non-null.
     */
    fun updatePrice() {
        recapController?.run {
            val displayState = displayMode
            val configurations = if (displayState.hasContent()) {
                if (displayState.displayList()) configurations else listOf(configuration!!)
            } else {
                emptyList()
            }
            val price = ConfigurationPrices.priceForRecap(configurations)
            // A null price hides the whole price container; the update is posted to the UI thread
            // because this is also reached from listener callbacks.
            withViewOnUiThread<RecapViewHolder> {
                priceContainer.visibility = if (price != null) View.VISIBLE else View.GONE
                priceText.text = price
            }
        }
    }

    /**
     * In any edition state, only a new result changes the project: its name, customer tag and user
     * login tag are replaced, then it is saved through a PROJECTS_IN_ACTIVITY list controller. A
     * result that is not new does nothing. In CREATION the result is added as a capture instead;
     * both paths throw on a null result.
     */
    override fun onConfigured(result: ProjectSummary?) {
        if (screenState.value.isEdition) {
            withView<RecapViewHolder> {
                val controller = messageDisplay!!.createAdapter(
                    BaseView.NavigationEntry.PROJECTS_IN_ACTIVITY
                ) as ProjectListView
                val project = recapController?.project!!
                if (result!!.isNew) { // apply new project name
                    project.setName(result.name)
                    project.replaceUniqueTagOfCategory(result.customerTag, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                    project.replaceUniqueTagOfCategory(result.userLoginTag, LocalTag.ProjectTagCategory.USER_LOGIN)
                    controller.getSortState().saveProject(project)
                }
            }
        } else {
            AppController.getProjectCaptureActions().addCapture(AppController.instance().data().projectState, result!!)
        }
    }

    /**
     * Order matters: the fragment registers with AppController first, then creates the
     * controllers. The detail controller comes from targetedController, which create() placed in
     * the arguments, and gets this fragment as a listener before the sender panel opens in the
     * right toolbox container.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.instance().addListener(this)
        // The list controller's entry depends on whether the fragment was opened in the drawer or
        // in an activity.
        projectController = messageDisplay!!.createAdapter(
            if (openingMode === BaseFragment.OpeningMode.DRAWER) BaseView.NavigationEntry.PROJECTS_IN_DRAWER
            else BaseView.NavigationEntry.PROJECTS_IN_ACTIVITY
        ) as ProjectListView?
        recapController = messageDisplay!!.createAdapter(targetedController!!) as ProjectDetailView
        recapController?.run { addListener(this@ToolRecap) }
        senderController = messageDisplay!!
            .createAdapter(BaseView.NavigationEntry.SENDER_IN_ACTIVITY) as RecapView
        senderController?.openFragment(openingMode, R.id.visualization_toolbox_right_container)
    }

    /**
     * Selects the current project as a single-project item and reloads projects, passing false. It
     * returns Unit whether or not projectController exists.
     */
    override fun onNewProjectClicked() = projectController?.run {
        onItemSelected(
            ProjectNavigationItem(ProjectNavigationItem.DisplayMode.SINGLE_PROJECT, recapController?.project!!.id())
        )
        loadProjects(false)
        Unit
    } ?: Unit

    /** After the empty option, the recap's buttons follow the project's new state. */
    override fun onEmptyClicked() = refresh()

    /**
     * Options changes can change prices, so the price is recomputed after the base handling.
     */
    override fun setOptions(vararg refreshables: ConfiguratorSettings.ConfiguratorPanel) {
        super.setOptions(*refreshables)
        updatePrice()
    }

    /**
     * Pushes the current project state into the detail controller and clears the sender's shown
     * form result. Only when the resource flag is set and the mode is SEND_ONLY_MODE is the quote
     * form dialog opened at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recapController?.run {
            setState(AppController.instance().data().projectState)
        }
        senderController?.run {
            showFormResult(null)
        }
        if (resources.getBoolean(R.bool.recap_display_form_on_open)
                && displayMode.value == DisplayMode.SEND_ONLY_MODE) {
            recapController?.run {
                formResult = null
            }

            val senderDialog = SenderFormDialog.newInstance(
                "QuoteFormTag",
                stringRes(R.string.information),
                stringRes(R.string.validate)
            )
            // One FormListener serves both as the form listener and as the positive button
            // callback.
            val formListener = FormListener()
            senderDialog.listener = formListener
            senderDialog.positiveCallback = formListener
            senderDialog.show(childFragmentManager, "QuoteFormTag")
        }
    }

    /**
     * Returns RecapViewHolder so that every withView<RecapViewHolder> block here sees the recap
     * views.
     */
    override fun createViewHolder(root: View): ResourceAwareViewHolder = RecapViewHolder(root)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_recap, container, false)
        // Phones take the full width, while tablets use the fixed recap width.
        rootView.layoutParams.width = if (isFullScreen()) ViewGroup.LayoutParams.MATCH_PARENT
        else resources.getDimensionPixelOffset(R.dimen.visualization_recap_width)
        attachContent(rootView, savedInstanceState)
        withView<RecapViewHolder> {
            // Both flags are lazy, so modes that never read them, such as CART_MODE, skip these
            // lookups.
            val userConnected by lazy { ModelConfiguration.areProjectsEnabled }
            val enabledToolboxTypes by lazy { ShareLinkFactory.isDirectSendEnabled(context, false) }
            title.setText(viewString(R.string.selection), false)
            title.setDarkTheme(darkTheme)
            val phoneSendButton = ShareLinkFactory.mainFormType(context)
            val tabletSendButton = ShareLinkFactory.secondaryFormType(context)
            val hasSendPhoneButton = phoneSendButton != null
            val hasTabletSendButton = tabletSendButton != null
            // Defaults to 2 for CART_MODE. Every mode settles the count before adding buttons, so
            // each button gets the same total that becomes the container's weightSum.
            var totalButtonCount = 2
            // A null or unlisted mode reaches the else branch and throws IllegalArgumentException.
            when (displayMode.value) {
                DisplayMode.CART_MODE -> {
                    addActionButton(RecapAction.ADD_TO_CART, totalButtonCount)
                    addActionButton(RecapAction.OPEN_CART, totalButtonCount)
                }
                DisplayMode.PROJECT_ONLY_MODE -> {
                    if (userConnected) {
                        totalButtonCount = 1
                        addActionButton(RecapAction.PROJECT, totalButtonCount)
                    } else {
                        totalButtonCount = 0
                    }
                }
                DisplayMode.SEND_ONLY_MODE -> {
                    if (enabledToolboxTypes) {
                        totalButtonCount = 0
                        if (hasSendPhoneButton) totalButtonCount++
                        if (hasTabletSendButton) totalButtonCount++
                        if (hasSendPhoneButton) {
                            addActionButton(
                                RecapAction.DIRECT_SEND_MAIN,
                                totalButtonCount
                            )
                        }
                        if (hasTabletSendButton) {
                            addActionButton(
                                RecapAction.DIRECT_SEND_SECONDARY,
                                totalButtonCount
                            )
                        }
                    } else {
                        totalButtonCount = 0
                    }
                }
                DisplayMode.ALL_MODE -> {
                    // Example: a connected user, direct send enabled and both form types present
                    // give 1 + 1 + 1 = 3 buttons. With no user and direct send disabled the count
                    // is 0.
                    totalButtonCount = if (userConnected) 1 else 0
                    if (enabledToolboxTypes) {
                        if (hasSendPhoneButton) totalButtonCount++
                        if (hasTabletSendButton) totalButtonCount++
                    }
                    if (enabledToolboxTypes) {
                        if (hasSendPhoneButton) {
                            addActionButton(
                                RecapAction.DIRECT_SEND_MAIN,
                                totalButtonCount
                            )
                        }
                        if (hasTabletSendButton) {
                            addActionButton(
                                RecapAction.DIRECT_SEND_SECONDARY,
                                totalButtonCount
                            )
                        }
                    }
                    if (userConnected) {
                        addActionButton(RecapAction.PROJECT, totalButtonCount)
                    }
                }
                else -> throw IllegalArgumentException("Unsuported mode : ${displayMode.value}")
            }
            // Zero buttons means no visible actions, so updateButtons can fade the dividers out.
            hasVisibleActions = totalButtonCount > 0
            // The float weight sum spreads the added buttons across the row.
            buttonsContainer.weightSum = totalButtonCount.toFloat()
            backToListButton.setOnClickListener(OnClickDispatcher(this@ToolRecap, 12))
            // darkTheme follows isFullScreen, so phones get the darker background and tablets a
            // transparent one.
            rootView.setBackgroundColor(
                ColorResolver.getColor(
                    context,
                    if (darkTheme) R.color.background_darker else R.color.background_transparent
                )
            )
            // Same sequence as refresh(), so the first display matches later refreshes.
            updateButtons()
            updatePrice()
        }
        return rootView
    }

    /**
     * Mirrors onAttach; recapController!! throws if onAttach never set it.
     */
    override fun onDetach() {
        AppController.instance().removeListener(this)
        recapController!!.removeListener(this)
        recapController = null
        senderController = null
        super.onDetach()
    }

    /**
     * Forwards to the list controller's sort state for the cached project state. It is skipped
     * when there is no list controller and throws on a null item.
     */
    override fun onItemAdded(e: ProjectSummary?) {
        projectController?.getSortState()
            ?.addCapture(sendTarget.value, e!!)
    }

    override fun onItemRemoved(e: ProjectSummary?) {
        projectController?.getSortState()
            ?.removeCapture(sendTarget.value, e!!)
    }

    override fun refresh() {
        updateButtons()
        updatePrice()
    }

    /**
     * Nothing to release when hidden.
     */
    override fun hide() {}

    /**
     * Requires a current project; a null project throws.
     */
    override fun show() {
        projectController?.onProjectOpened(recapController?.project!!)
    }

    /** On phones the recap fills the screen, over a darker background. */
    private fun isFullScreen(): Boolean = !isTablet()

    /**
     * Dark styling is used exactly when the recap is full screen.
     */
    private val darkTheme: Boolean
        get() = isFullScreen()

    /**
     * Building the button is left to ActionButtonSetup, run against the view holder with the
     * action, this fragment and the total button count.
     */
    fun addActionButton(action: RecapAction, buttonCount: Int) {
        withView(ActionButtonSetup(action, this, buttonCount))
    }

    /**
     * Opens the project name dialog with null as the first argument and tags it with the main
     * direct send action; the secondary variant differs only in the action.
     */
    fun runCheckedPrimaryAction() {
        recapController!!.showProjectNameDialog(null, ActionDispatcher.Action.DIRECT_SEND_BUTTON_MAIN)
    }

    fun runCheckedSecondaryAction() {
        recapController!!.showProjectNameDialog(null, ActionDispatcher.Action.DIRECT_SEND_BUTTON_SECONDARY)
    }

    /**
     * Only the cart and direct send buttons follow isSendAllowed; PROJECT and OPEN_CART keep their
     * state. The dividers fade out only when there is neither a back button nor any action. The
     * back button and the action row fade in opposite directions, so at most one is shown.
     */
    private fun updateButtons() {
        withView<RecapViewHolder> {
            // Checked before any transaction below changes the container.
            val isContainerEmpty =
                childFragmentManager.findFragmentById(R.id.fragment_recap_container) == null
            val displayState = recapController!!.displayMode
            val actionsEnabled = recapController!!.isSendAllowed
            for (action in listOf(
                RecapAction.ADD_TO_CART,
                RecapAction.DIRECT_SEND_MAIN,
                RecapAction.DIRECT_SEND_SECONDARY
            )) {
                // Actions never added in this mode have no map entry and are skipped.
                actionButtons[action]?.isEnabled = actionsEnabled
            }
            val dividerAnimation = if (!displayState.displayBackButton() && !hasVisibleActions) {
                AnimationType.ALPHA_OUT
            } else {
                AnimationType.ALPHA_IN
            }
            val aboveAnimator = ViewAnimator.create(aboveButtonsDivider, dividerAnimation)
            // The divider animators set hideOnEnd to false, while the back button and container
            // animators keep their default.
            aboveAnimator.hideOnEnd = false
            aboveAnimator.start()
            val belowAnimator = ViewAnimator.create(belowButtonsDivider, dividerAnimation)
            belowAnimator.hideOnEnd = false
            belowAnimator.start()
            ViewAnimator.create(
                backToListButton,
                if (displayState.displayBackButton()) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT
            ).start()
            ViewAnimator.create(
                buttonsContainer,
                if (displayState.displayBackButton()) AnimationType.ALPHA_OUT else AnimationType.ALPHA_IN
            ).start()
            // With content, a list or single-item child fragment is shown and told whether the
            // container was empty. Without content, any child fragment is removed and the empty
            // view fades in.
            if (displayState.hasContent()) {
                ViewAnimator.create(emptyView, AnimationType.ALPHA_OUT).start()
                if (displayState.displayList()) {
                    childTransaction(ShowToolRecapListTransaction(isContainerEmpty, this@ToolRecap))
                } else {
                    childTransaction(ShowToolRecapItemTransaction(isContainerEmpty, this@ToolRecap))
                }
            } else {
                val fragment = childFragmentManager.findFragmentById(R.id.fragment_recap_container)
                if (fragment != null) {
                    childTransaction(RemoveFragmentTransaction(isContainerEmpty, fragment))
                }
                ViewAnimator.create(emptyView, AnimationType.ALPHA_IN).start()
            }
        }
    }

    enum class RecapAction {
        ADD_TO_CART, OPEN_CART, DIRECT_SEND_MAIN, DIRECT_SEND_SECONDARY, PROJECT
    }

    enum class DisplayMode {
        SEND_ONLY_MODE, PROJECT_ONLY_MODE, ALL_MODE, CART_MODE
    }

    /**
     * Only CREATION is not an edition, and onConfigured branches on this flag.
     */
    enum class RecapState(val isEdition: Boolean) {
        CREATION(false),
        EDITION_CAPTURE(true),
        EDITION_WHITEPAGE(true),
        EDITION_ROOM(true)
    }

    /**
     * Used as the dialog's button callback: only the negative button acts, closing the toolbox by
     * setting NO_TOOLBOX.
     */
    inner class FormListener : FormSentListener, (DialogInterface, Int) -> Unit {
        override fun invoke(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                AppController.getChooserState().toolbox().setToolbox(Toolbox.NO_TOOLBOX)
            }
        }

        /**
         * Stores the sent form on the detail controller, which may already be null after detach.
         */
        override fun onFormSent(source: Any, result: SenderFormResult) {
            recapController?.formResult = result
        }
    }

    /**
     * Views are looked up lazily on first access. The price text is searched inside the price
     * container rather than the whole root.
     */
    class RecapViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val emptyView by lazy { findView<View>(R.id.fragment_recap_empty) }
        val aboveButtonsDivider by lazy {
            findView<View>(R.id.fragment_recap_bottom_above_buttons_divider)
        }
        val belowButtonsDivider by lazy {
            findView<View>(R.id.fragment_recap_bottom_below_buttons_divider)
        }
        val priceText by lazy { priceContainer.findViewById<TextView>(R.id.item_recap_price) }
        val backToListButton by lazy { findView(R.id.fragment_recap_backtolist) as Button }
        val buttonsContainer by lazy { findView(R.id.fragment_recap_buttons_cart) as LinearLayout }
        val leftButton by lazy { findView(R.id.fragment_recap_left_button) as TalrerelButton }
        val middleButton by lazy { findView(R.id.fragment_recap_middle_button) as TalrerelButton }
        val topButton by lazy { findView(R.id.fragment_recap_top_button) as TalrerelButton }
        val rightButton by lazy { findView(R.id.fragment_recap_right_button) as TalrerelButton }
        /**
         * Keyed by action in insertion order; updateButtons reads it, and onDestroy empties it.
         */
        val actionButtons = LinkedHashMap<RecapAction, Button>()
        val priceContainer by lazy { findView(R.id.fragment_recap_price_container) as ViewGroup }
        val title by lazy {
            TextDisplay(findView(R.id.fragment_recap_title))
        }

        /**
         * Restores the title's saved text and rounds all four corners of the price container while
         * keeping its background.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            title.restore(savedInstanceState)
            ViewStyleHelper.applyCornerRadiiKeepBackground(
                priceContainer,
                resources.getDimensionPixelOffset(R.dimen.button_slightly_rounded_radius).toFloat(),
                true,
                true,
                true,
                true
            )
        }

        override fun onDestroy() {
            actionButtons.clear()
            title
        }
    }

    companion object {
        private const val DISPLAY_MODE = "DisplayMode"

        /**
         * Reading the value forces the one-time state computation described above.
         */
        fun getScreenState(recap: ToolRecap): RecapState = recap.screenState.value

        /**
         * The only shown way to supply the arguments this fragment reads. It uses the NORMAL
         * opening mode, the given controller entry for the detail controller, and the display
         * mode.
         */
        fun create(
            targetedController: BaseView.NavigationEntry,
            mode: DisplayMode
        ): ToolRecap {
            val fragment = ToolRecap()
            fragment.arguments = Bundle().apply {
                BaseFragment.putArguments(this, BaseFragment.OpeningMode.NORMAL, targetedController)
                putSerializable(DISPLAY_MODE, mode)
            }
            return fragment
        }
    }
}
