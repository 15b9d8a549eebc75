/*
 * Drives the project recap screen: setState copies a ProjectEditState, derives the configuration
 * list and display mode, and refreshes the registered ActionView listeners. A send or add-to-cart
 * request enters through showProjectNameDialog, which records the origin action, fills formState
 * from the project, and then either shows a ProjectCreationDialog or calls proceedWithOrigin
 * directly. The dialog's callback also ends in proceedWithOrigin. That method opens a furniture
 * URL or registers a preparation task in preparationState under the PROJECT_PREPARATION key.
 * onPause disposes those tasks and detaches the dialog callbacks, and onStart attaches them again
 * to a dialog that is still present.
 */
package app.fragments

import android.content.DialogInterface
import app.caldaro.ProjectEditState
import app.caldaro.ProjectSummary
import app.callbacks3.ConfigurationCallback
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import com.talrerel.quadenix.android.activities.OpenProjectsAction
import app.data.row.DataLayerRegistry
import app.deeplink.ShareLinkFactory
import app.dialog.BaseDialogFragment
import app.dialog.ProjectCreationDialog
import app.files.FileCache
import app.project.callbacks.ProjectFormType
import app.ui.callback.ActionDispatcher.Action
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CartActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.ui.ActionView
import app.search.ui.BaseView
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.RecapView
import app.search.ui.RecapView as SenderController
import app.search.ui.ProjectDetailView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import java.io.File
import java.util.ArrayList
import java.util.HashSet
import mailing.MailBuilder
import util.AppUtils
import io.reactivex.rxjava3.core.Completable

class RecapController(entry: BaseView.NavigationEntry) : BaseFragmentController(entry),
    ProjectDetailView {
    /**
     * Last form result received; it is written only through the formResult setter, which also
     * pushes it to the sender view.
     */
    var senderFormResult: SenderFormResult? = null
        private set
    /**
     * Working copy made in setState; most methods dereference it with !!, so setState must run
     * before them.
     */
    var projectState: ProjectEditState? = null
    /**
     * Configuration shown in a detail layout, or null while the list or empty layout is shown.
     */
    public override var configuration: Configuration? = null
        private set
    /**
     * Holds the running preparation jobs; everything in it is disposed in onPause.
     */
    val preparationState = DisposableRegistry()

    /**
     * Views to update on state changes; being a HashSet, a listener added twice is kept once.
     */
    private val listeners: MutableSet<ActionView> = HashSet()
    override var displayMode = ProjectDetailView.DetailLayout.LIST
        private set
    /**
     * Basic configurations of the current project, cleared and refilled by setState.
     */
    override val configurations = ArrayList<Configuration>()
    /**
     * Name, photo path and tags gathered for the project before it is prepared or sent.
     */
    val formState = ProjectSummary()
    /**
     * Action that started the current request; it selects the branch taken by originSendMode and
     * proceedWithOrigin.
     */
    private var origin: Action = Action.ADD_TO_CART

    /**
     * Only the two recap entries have a sender, looked up as the activity's SENDER_IN_ACTIVITY
     * screen; any other key throws.
     */
    override val sender: SenderController
        get() = when (instanceKey) {
            NavigationEntry.RECAP_CART, NavigationEntry.RECAP_ALL ->
                activity!!.getScreen(NavigationEntry.SENDER_IN_ACTIVITY) as SenderController

            else -> throw IllegalArgumentException("Cannot find recap instance key $instanceKey")
        }

    /**
     * Only refreshes, unlike refreshListeners, which hides each listener first.
     */
    override fun notifyListeners() {
        for (listener in listeners) {
            listener.refresh()
        }
    }

    /**
     * With a list to return to, for example three configurations, this picks DETAILS_FROM_LIST;
     * with zero or one it picks DETAILS_SINGLE.
     */
    override fun showDetails(configuration: Configuration) {
        displayMode =
            if (configurations.size > 1) ProjectDetailView.DetailLayout.DETAILS_FROM_LIST else ProjectDetailView.DetailLayout.DETAILS_SINGLE
        this.configuration = configuration
        refreshListeners()
    }

    /**
     * Entry point for sending or adding to cart; it decides whether a project name must be asked
     * for before proceeding.
     */
    override fun showProjectNameDialog(
        photo: File?,
        origin: Action
    ) {
        this.origin = origin
        // Starts from the project's own values, then replaces the photo with the one just passed
        // in, or clears it when none is given.
        formState.loadFromProject(projectState!!.project)
        if (photo != null) {
            formState.photo = photo.absolutePath
        } else {
            formState.photo = null
        }

        // If project was not saved, ensure that user enters a name.
        if (!projectState!!.project.isSavedForUser) {
            formState.name = ""
        }

        var allowPrivateSending = DataLayerRegistry.versionData.showProjects()
        var displayed = false
        var quickAction = false
        // For ADD_TO_CART this is null, so quickAction stays false and the display resource is not
        // read; the send actions take their cart and projects permissions from the form type.
        val sendMode = originSendMode
        if (sendMode != null) {
            quickAction = sendMode.addToCart
            allowPrivateSending = allowPrivateSending && sendMode.addToProjects
            // When this resource is true, the grouping below is skipped and the flow goes straight
            // to proceedWithOrigin.
            displayed = getBooleanResource(R.bool.quote_form_project_name_display)
        }

        var hasClassicProjects = false
        // Example: ADD_TO_CART with showProjects true gives displayed false and
        // allowPrivateSending true, so the configurations are grouped by project and checked for a
        // group with multiple items.
        if (!displayed && (quickAction || allowPrivateSending)) {
            val project = projectState!!.project
            val views = configurations.map {
                ProjectRecapView.Companion.classicUsage(it, project)
            }
            val mailing = AppController.getMailGeneration() as MailBuilder
            hasClassicProjects = mailing.sortByProject(views).any(RecapViewsByProject::hasMultipleItems)
        }
        // The dialog appears only when some group has multiple items and no name is set; an
        // unsaved project always reaches this point with an empty name.
        if (hasClassicProjects && formState.name.isEmpty()) {
            val dialog = ProjectCreationDialog.Companion.newInstance(activity!!, projectState!!.project)
            dialog.setListener(dialogListener)
            dialog.positiveCallback = dismissHandler
            // The tag carries the controller prefix, so onStart and onPause can find this same
            // dialog again.
            dialog.show(activity!!.supportFragmentManager, ProjectNameDialog.PROJECT_NAME.tag(this))
        } else { // Don't display project creation, ignore remaining fields, proceed.
            proceedWithOrigin()
        }
    }

    /**
     * The Completable does nothing until subscribed, which PrepareRecapTask does.
     */
    fun prepareRecapViews(views: MutableList<ProjectRecapView>): Completable {
        return Completable.fromAction(
            MultiTaskRunnable(
                this,
                views,
                0
            )
        )
    }

    /**
     * Form type of the two direct send buttons, read from ShareLinkFactory; ADD_TO_CART gives null
     * and any other action throws.
     */
    protected val originSendMode: ProjectFormType?
        get() = when (origin) {
            Action.ADD_TO_CART -> null
            Action.DIRECT_SEND_BUTTON_MAIN -> ShareLinkFactory.mainFormType(
                activity!!
            )

            Action.DIRECT_SEND_BUTTON_SECONDARY -> ShareLinkFactory.secondaryFormType(
                activity!!
            )

            else -> throw IllegalArgumentException("Unsuported origin : " + origin.name)
        }

    /**
     * Set as the name dialog's positiveCallback; when it is called with BUTTON_NEGATIVE, it
     * deletes the cached photo.
     */
    private val dismissHandler: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            clearProjectName(this)
        }
    }

    override var formResult: SenderFormResult?
        get() = senderFormResult
        set(senderFormResult) {
            // An equal value is ignored, so the sender and the listeners are not updated twice;
            // otherwise the sender sees the result before the field is stored and the listeners
            // are refreshed.
            if (this.senderFormResult == senderFormResult) return
            sender.showFormResult(senderFormResult)
            this.senderFormResult = senderFormResult
            for (listener in listeners) {
                listener.refresh()
            }
        }

    override val isSendAllowed: Boolean
        get() {
            // Only RECAP_ALL with a FURNITURE_LINK main form restricts sending, allowing it only
            // for a project with a single URL furniture; every other case returns true.
            if (instanceKey == NavigationEntry.RECAP_ALL) {
                val formType = ShareLinkFactory.mainFormType(activity!!)
                if (formType != null && formType == ProjectFormType.FURNITURE_LINK) {
                    return projectState!!.hasSingleUrlFurniture
                }
            }
            return true
        }

    /**
     * Merges the dialog result into formState: isNew is always copied, while photo, name and tags
     * replace the current values only when the dialog supplied them. The flow then continues.
     */
    private val dialogListener: ConfigurationCallback = object : ConfigurationCallback {
        override fun onConfigured(configuration: ProjectSummary?) {
            // Throws if the dialog reports no summary.
            val summary = configuration!!
            formState.isNew = summary.isNew

            val photo = summary.photo
            if (photo != null) {
                formState.photo = photo
            }
            if (!summary.name.isEmpty()) {
                formState.name = summary.name
            }

            val customerTag = summary.customerTag
            if (customerTag != null) {
                formState.customerTag = customerTag
            }
            val userLoginTag = summary.userLoginTag
            if (userLoginTag != null) {
                formState.userLoginTag = userLoginTag
            }
            proceedWithOrigin()
        }
    }

    override public fun addListener(listener: ActionView?) {
        if (listener != null) {
            listeners.add(listener)
        }
        // Only the first call switches to NORMAL opening mode; init passes null just to trigger
        // this.
        if (!ready) {
            openingMode = BaseFragment.OpeningMode.NORMAL
            ready = true
        }
    }

    override fun removeListener(listener: ActionView) {
        listeners.remove(listener)
    }

    override fun resetToList() {
        displayMode = ProjectDetailView.DetailLayout.LIST
        configuration = null
        refreshListeners()
    }

    override fun openCart() {
        activity!!.startActivity(CartActivity.createIntent(this.activity!!))
    }

    /**
     * onPause clears the dialog callbacks, so a ProjectCreationDialog still found under this
     * controller's tag gets its listener and positive callback back here.
     */
    override fun onStart() {
        val dialog = activity!!.supportFragmentManager.findFragmentByTag(
            ProjectNameDialog.PROJECT_NAME.tag(
                this
            )
        ) as ProjectCreationDialog?
        if (dialog != null) {
            dialog.setListener(dialogListener)
            dialog.positiveCallback = dismissHandler
        }
    }

    /**
     * Cancels pending preparation and detaches the callbacks of every name dialog while the
     * controller is paused.
     */
    override fun onPause() {
        preparationState.disposeAll()
        for (t in ProjectNameDialog.values()) {
            val dialog = activity!!.supportFragmentManager.findFragmentByTag(
                t.tag(this)
            ) as BaseDialogFragment?
            dialog?.clearCallbacks()
        }
    }

    override fun init() {
        addListener(null)
    }


    /**
     * Display mode follows the count: zero stays EMPTY, one becomes DETAILS_SINGLE and more become
     * LIST.
     */
    override fun setState(originalState: ProjectEditState) {
        this.configurations.clear()
        // Works on the result of copy() rather than on the caller's instance.
        this.projectState = originalState.copy()
        this.configurations.addAll(projectState!!.project.basicConfigurations())
        displayMode = ProjectDetailView.DetailLayout.EMPTY
        if (configurations.size > 1) {
            displayMode = ProjectDetailView.DetailLayout.LIST
        }
        if (configurations.size == 1) {
            displayMode = ProjectDetailView.DetailLayout.DETAILS_SINGLE
        }
        // A configuration is preselected only for a layout that shows content without a list, and
        // then the first one is used.
        configuration =
            if (!displayMode.displayList() && displayMode.hasContent()) configurations.first() else null
        this.refreshListeners()
    }

    fun saveProject(finished: Project?) {
        // A null result changes nothing; otherwise the saved id and data go to the global app data
        // and are copied into the local project.
        if (finished != null) {
            AppController.getInstance().data().projectState.project.setId(finished.id())
            AppController.getInstance().data()
                .applySavedProject(finished)
            this.projectState!!.project.copyIn(finished)
        }
    }

    override val project: Project
        get() = projectState!!.project

    /**
     * Each listener is hidden before it is refreshed; layout changes use this path.
     */
    fun refreshListeners() {
        for (listener in listeners) {
            listener.hide()
            listener.refresh()
        }
    }

    fun proceedWithOrigin() {
        when (origin) {
            Action.ADD_TO_CART -> {
                // Prepares recap views from project.copy() rather than from the live project held
                // in projectState.
                val recap: MutableList<ProjectRecapView> = ArrayList()
                val project: Project = (projectState!!.project.copy())
                preparationState.replaceWith(
                    PreparationTask.PROJECT_PREPARATION,
                    PrepareRecapTask(this, recap, project)
                )
            }

            Action.DIRECT_SEND_BUTTON_MAIN, Action.DIRECT_SEND_BUTTON_SECONDARY -> {
                // The !! throws if the factory returns no form type for the button.
                val mode: ProjectFormType = originSendMode!!
                // A furniture link opens the first configuration's furniture URL through
                // AppUtils.openUrl, only when the project has a single URL furniture; otherwise
                // nothing happens.
                if (mode == ProjectFormType.FURNITURE_LINK) {
                    if (projectState!!.hasSingleUrlFurniture) {
                        AppUtils.openUrl(
                            activity!!,
                            projectState!!.project.basicConfigurations().first().furniture()
                                .url()!!
                        )
                    }
                } else {
                    // Any other send mode loads recap views for that mode as the preparation task.
                    val recap: MutableList<ProjectRecapView> = ArrayList()
                    preparationState.replaceWith(
                        PreparationTask.PROJECT_PREPARATION,
                        ProjectRecapLoader(this, recap, mode)
                    )
                }
            }

            else -> throw IllegalArgumentException("Unsuported origin : " + origin.name)
        }
    }

    companion object {
        /**
         * Deletes the cached photo file and forgets its path; with no photo set, it does nothing.
         */
        fun clearProjectName(controller: RecapController) {
            val photo = controller.formState.photo
            if (photo != null) {
                FileCache.deleteFile(photo)
                controller.formState.photo = null
            }
        }

        /**
         * Groups the finished views by project, finishes each group against the controller's
         * project and stores each result through saveProject.
         */
        fun saveProjects(
            controller: RecapController,
            finished: List<ProjectRecapView>,
            sender: Boolean
        ) {
            var projectsOpened = false
            for (group in (AppController.getMailGeneration() as MailBuilder).sortByProject(finished)) {
                // Recomputed for each group after the previous group's saveProject ran; a new save
                // is requested only when sending and while the project is not yet saved for the
                // user.
                val newSave =
                    sender && !controller.projectState!!.project.isSavedForUser
                val finish: Project? =
                    DataLayerRegistry.projectData
                        .finishProject(group.project(), controller.projectState!!.project, newSave)
                // Switching to the projects section happens only once the controller is ready,
                // and at most once per save.
                if (controller.ready && !projectsOpened) {
                    OpenProjectsAction(controller.activity!!)()
                    projectsOpened = true
                }
                // A null finish result is ignored by saveProject.
                controller.saveProject(finish)
            }
        }
    }

    internal enum class ProjectNameDialog {
        PROJECT_NAME;

        fun tag(controller: BaseFragmentController): String {
            // The controller's key prefix keeps dialog tags distinct between controller instances.
            return controller.prefixedKey("RecapControllerDialog-" + name)
        }
    }

    /**
     * Key under which the project preparation job is registered in preparationState.
     */
    internal enum class PreparationTask {
        PROJECT_PREPARATION
    }
}
