package app.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import analytics.SearchCallback
import app.configurator.ConfiguratorOpener
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.deeplink.ShareLinkFactory
import app.deeplink.getActivityString
import app.dialog.BaseDialogFragment
import app.dialog.ConfirmDialog
import app.navigation.stack.FragmentStack.StackItem
import app.project.callbacks.ProjectCaptureActions
import app.project.callbacks.ProjectSaver
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.ProjectDialogView
import app.search.ui.ProjectListView
import app.search.ui.ProjectListView.ProjectListAction
import app.search.ui.ProjectListView.ProjectSearchFactory
import app.search.ui.RecapView
import app.search.ui.Refreshable
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import mailing.MailBuilder
import projects.navigation.ProjectFragmentFactory
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ProjectController(newNavigationEntry: NavigationEntry) :
        BaseNavigationFragment<ProjectNavigationItem, ProjectListAction, ProjectSearch>(
            newNavigationEntry
        ), ProjectListView {

    /**
     * Project data of this controller.
     */
    override fun data(): ProjectSearchFactory =
        controller as ProjectSearchFactory

    /** Shows a confirmation dialog before deleting all projects. */
    override fun showDeleteAllDialog() {
        val deleteDialog =
            ConfirmDialog.create(
                true,
                getActivityString(R.string.delete),
                getActivityString(R.string.delete_all_project_confirmation),
                getActivityString(R.string.delete)
            )
        deleteDialog.positiveCallback = deleteAllListener
        deleteDialog.show(
            activity!!.supportFragmentManager, DialogTag.DELETE_ALL.tag(this)
        )
    }

    /**
     * Display a confirmation dialog asking the user if he wants to remove the current project
     *
     * @param project The project to delete.
     */
    override fun onProjectDeleted(project: Project) {
        val deleteDialog =
            ConfirmDialog.create(
                true,
                getActivityString(R.string.delete),
                getActivityString(R.string.sentence_delete_project_warning),
                getActivityString(R.string.delete)
            )
        // Must be set before the dialog can be confirmed, because deleteSingleListener reads it. A
        // negative answer clears it again.
        selectedProject = project
        deleteDialog.positiveCallback = deleteSingleListener
        deleteDialog.show(
            activity!!.supportFragmentManager, DialogTag.DELETE_SINGLE.tag(this)
        )
    }

    /** [getSortState] Gets the project capture actions. */
    override fun getSortState(): ProjectCaptureActions =
        AppController.getProjectCaptureActions()

    /** Whether the given button is enabled by the configuration. */
    override fun isButtonEnabled(button: ProjectListAction): Boolean =
        when (button) {
            // SORT and SEARCH are switched on or off through boolean resources. Every other button
            // is always enabled.
            ProjectListAction.SORT ->
                getBooleanResource(
                    R.bool.enable_project_sort
                )
            ProjectListAction.SEARCH ->
                getBooleanResource(
                    R.bool.enable_project_search
                )
            else -> true
        }

    /**
     * Sends the project with the share form type.
     */

    override fun onProjectShared(project: Project, context: Context) {
        sendProject(project, context, true)
    }

    /**
     * Sends the project with the export form type.
     */

    override fun onProjectExported(project: Project, context: Context) {
        sendProject(project, context, false)
    }

    fun sendProject(
        project: Project,
        context: Context,
        share: Boolean
    ) {
        // One instance id per basic configuration of the project. These select the recap views to
        // send.
        val configurationIds = project.basicConfigurations().map { it.instanceId() }
        val sender = activity!!.getScreen(NavigationEntry.SENDER_IN_ACTIVITY) as RecapView
        val formType =
            if (share) ShareLinkFactory.secondaryFormType(context) else ShareLinkFactory.mainFormType(context)
        // A null form type means nothing is sent. The sender view must be a RecapView, or the cast
        // above throws.
        formType?.let {
            val viewsForSending =
                (AppController.getMailGeneration() as MailBuilder).recapViews(configurationIds, project)
            sender.startDirectSendProcess(viewsForSending.toMutableList(), it)
        }
    }

    /**
     * Show a confirmation dialog to the user and if he confirms his wish to empty the project,
     * empties it
     *
     * @param project The project to empty.
     */
    override fun showEmptyDialog(project: Project) {
        // The dialog works on the value returned by project.copy(), not on the project passed in.
        // It is paired with true, and emptyListener passes that pair to saveProjectWithOption on
        // confirm.
        projectToEmpty = Pair(project.copy(), true)
        val deleteDialog =
            ConfirmDialog.create(
                true,
                getActivityString(R.string.empty),
                getActivityString(R.string.sentence_empty_project_warning),
                getActivityString(R.string.empty)
            )
        deleteDialog.positiveCallback = emptyListener
        deleteDialog.show(
            activity!!.supportFragmentManager, DialogTag.EMPTY.tag(this)
        )
    }

    /**
     * Called when the project list view needs to open a project
     *
     * @param project The project to open.
     */
    override fun onProjectOpened(project: Project) =
        ConfiguratorOpener.openProject(
            disposables, SwitchedErrorConsumer(this, project, 0), project
        )

    /**
     * Load all saved projects or the ones matching the search query.
     *
     * @param useSearch If true, load the projects matching the active search (none when the search
     * is not activated), else load all projects.
     */
    override fun loadProjects(useSearch: Boolean) {
        val list = ArrayList<Project>()
        // When useSearch is true, data().search must be non-null or the !! throws. When the search
        // is not activated, no repository query is made, so the search list gets no projects.
        val dataFlow: Flowable<Project> = (
                if (useSearch) {
                    if (data().search!!.isActivated) {
                        Flowable.create(
                            SearchCallback(
                                DataLayerRegistry.projectData, data().search
                            ),
                            BackpressureStrategy.BUFFER
                        ).subscribeOn(Schedulers.io())
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        (FlowableEmpty.INSTANCE as Flowable<Project>)
                    }
                } else {
                    // A null search passed to SearchCallback is the "all projects" case.
                    Flowable.create(
                        SearchCallback(
                            DataLayerRegistry.projectData, null
                        ), BackpressureStrategy.BUFFER
                    ).subscribeOn(Schedulers.io())
                }
                )
        // Every emitted project is appended to list, and errors go to handleProjectLoadingError.
        // ProjectDownloadRunnable receives the same list and the same useSearch flag.
        disposables.replaceWith(Section.DATA) {
            dataFlow.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    list::add,
                    ErrorLogger(this),
                    ProjectDownloadRunnable(this, useSearch, list)
                )
        }
    }

    /**
     * true selects the search results, false the full project list.
     */
    override fun getProjects(fromSearch: Boolean): Collection<Project> =
        if (fromSearch) searchResults else projects

    /** Project waiting for the empty confirmation, with its empty option.  */
    private var projectToEmpty: Pair<Project, Boolean>? = null

    /** [projectListeners] Registered listeners. */
    val projectListeners = Listeners()

    /** List of downloaded projects.  */
    var projects: Collection<Project> = ArrayList()

    /**
     * List of projects found by the search request.
     */
    var searchResults: Collection<Project> = ArrayList()

    /** The project instance on which the previous action was done.  */
    var selectedProject: Project? = null

    /**
     * Scene sections.
     */
    private enum class Section {
        /** Asynchronous loading for projects.  */
        DATA
    }

    /**
     * Base class for dialog tags. One value per dialog type ([ConfirmDialog]) usually. Should
     * return a unique tag when accessed with [.tag] that could be used when showing a dialog.
     */
    private enum class DialogTag {
        /**
         * The tag string is built from the constant name. Renaming a constant changes the tag, so
         * dialogs already shown under the old name are no longer found by onPause and onStart.
         */
        DELETE_ALL,
        DELETE_SINGLE,
        EMPTY;

        /**
         * Get the tag for a dialog controlled by `controller`.
         *
         * @param controller Controlling controller.
         * @return Unique tag.
         */
        fun tag(controller: BaseFragmentController): String =
            controller.prefixedKey("ProjectControllerDialog-$name")
    }

    // LISTENERS
    // ---------

    /** [Listeners] Observers of fragment state changes.  */

    class Listeners {
        /** [refreshables] Saves refreshables for refresh notifications.  */
        val refreshables: MutableSet<Refreshable> =
            HashSet()
        /** [dialogViews] Save dialog holding views for showing and hiding dialogs.  */
        val dialogViews: MutableSet<ProjectDialogView> =
            HashSet()
    }

    override fun createController() = ProjectSearchFactory(

    )

    /**
     * Notifies the refreshables of a navigation change, unless a single project is displayed.
     *
     * @param navigationItem The item to display.
     */
    override fun notifyNavigationChanged(navigationItem: ProjectNavigationItem) {
        // Refreshables are not refreshed while a single project is displayed, nor before the
        // controller is ready or while the activity is stopping.
        if (ready && !activity!!.isStopping && DisplayMode.SINGLE_PROJECT !== navigationItem.displayMode) {
            for (refreshable in projectListeners.refreshables) {
                refreshable.onRefreshed()
            }
        }
    }

    /** Detaches the callbacks of the shown dialogs.  */
    override fun onPause() {
        // Clears the positive callback of every dialog still shown under one of this controller's
        // tags. The listeners capture this controller, so a dialog outliving the pause would
        // otherwise still call into it.
        for (view in DialogTag.values()) {
            val dialog =
                activity!!.supportFragmentManager.findFragmentByTag(view.tag(this)) as BaseDialogFragment?
            if (dialog != null) {
                dialog.positiveCallback = null
            }
        }
        super.onPause()
    }

    /**
     * Enables the navigation stack and dismisses any shown project dialog.
     */
    override fun onStart() {
        // The dialogs lost their positive callback in onPause, so any that are still shown are
        // dismissed here. Otherwise a confirm button would stay on screen and do nothing. items is
        // null until setupNavigation has run.
        controller.items?.enabled = true
        (activity!!.supportFragmentManager.findFragmentByTag(DialogTag.DELETE_ALL.tag(this)) as ConfirmDialog?)?.dismiss()
        (activity!!.supportFragmentManager.findFragmentByTag(
            DialogTag.DELETE_SINGLE.tag(this)
        ) as ConfirmDialog?)?.dismiss()
        (activity!!.supportFragmentManager.findFragmentByTag(DialogTag.EMPTY.tag(this)) as ConfirmDialog?)?.dismiss()
    }

    /**
     * Hides the refreshables when search results are displayed, else displays the search results.
     */
    override fun handleNavigation(item: ProjectNavigationItem) {
        if (ready && !activity!!.isStopping) {
            // Entering search results hides every refreshable. Any other display mode is replaced
            // by a SEARCH_RESULT item.
            if (item.displayMode === DisplayMode.SEARCH_RESULT) {
                for (refreshable in projectListeners.refreshables) {
                    refreshable.hide()
                }
            } else {
                data().items?.displayItem(
                    ProjectNavigationItem(
                        DisplayMode.SEARCH_RESULT
                    )
                )
            }
        }
    }

    /**
     * Registers a listener.
     *
     * @param listener Listener to register.
     */
    override fun onValueUpdated(listener: Any) {
        projectListeners.run {
            // A listener implementing both interfaces lands in both sets. The sets ignore repeated
            // registration of the same listener.
            if (listener is Refreshable) {
                refreshables.add(listener)
            }
            if (listener is ProjectDialogView) {
                dialogViews.add(listener)
            }
        }
        super.onValueUpdated(listener)
    }

    /**
     * Restore old state after configuration changes. Called and given `savedState` when
     * fragment is recreated (e.g. orientation change).
     *
     * @param savedState Old state.
     */
    override fun restoreSearchState(savedState: Bundle) {
        // Dropping both pending targets means a recreated fragment never acts on a confirmation
        // started before recreation. Paired with onStart dismissing the dialogs, and with
        // saveSearchState storing nothing.
        selectedProject = null
        projectToEmpty = null
    }

    override fun saveSearchState(outState: Bundle) {
        // do nothing
    }

    override fun openWithMode(openingMode: OpeningMode) =
        showFragment(-1, openingMode, null)

    /**
     * Load the left menu buttons state for this view. A state is a positive event defining if the
     * associated button is enabled (displayed) or not and selected (marked up) or not.
     *
     * @param navigationItem The item to display.
     */
    override fun onItemSelected(navigationItem: ProjectNavigationItem) {
        // Callers must pass a ProjectNavigationItem, or this cast throws ClassCastException.
        val item = navigationItem
        if (ready) {
            with(data().buttonStates) {
                putRawState(
                    ProjectListAction.BACK,
                    item.displayMode !== DisplayMode.PROJECT_LIST
                )
                // With 0 projects on the list, BACK, DELETE, SEARCH and SORT are all off. On
                // SINGLE_PROJECT, projectsPresent is false, so only BACK can be on.
                val viewingList = item.displayMode === DisplayMode.PROJECT_LIST
                val viewingSearchResults =
                    item.displayMode === DisplayMode.SEARCH_RESULT
                // no entry point when list is empty.
                val projectsPresent = viewingList && projects.isNotEmpty() ||
                        viewingSearchResults && searchResults.isNotEmpty()
                // DELETE is offered only on the project list and only when that list is non-empty,
                // even if search results exist.
                putRawState(
                    ProjectListAction.DELETE, viewingList && projectsPresent
                )
                // On the search results screen SEARCH stays enabled even with 0 results. Elsewhere
                // it needs projects to be present.
                putRawState(
                    ProjectListAction.SEARCH, isButtonEnabled(
                        ProjectListAction.SEARCH
                    ) && (viewingSearchResults || projectsPresent)
                )
                setButtonSelected(
                    ProjectListAction.SEARCH,
                    item.displayMode === DisplayMode.SEARCH_RESULT
                )
                putRawState(
                    ProjectListAction.SORT,
                    isButtonEnabled(ProjectListAction.SORT) && projectsPresent
                )
            }
        }
    }

    override fun setupNavigation() {
        // Until this runs, items is null and every items?.displayItem call is skipped.
        data().items = ProjectFragmentFactory(
            data().selectedIndex, this, this, instanceKey
        )
    }

    /**
     * Displays the list of all projects.
     */
    override fun showProjectList() {
        if (ready && !activity!!.isStopping) {
            data().items?.displayItem(
                ProjectNavigationItem(
                    DisplayMode.PROJECT_LIST
                )
            )
        }
    }

    /**
     * Display the "Project infos" page with the given project.
     *
     * @param project Project instance on which the action was done.
     */
    override fun onProjectRenamed(project: Project) {
        if (ready && !activity!!.isStopping) {
            data().items?.displayItem(
                ProjectNavigationItem(
                    DisplayMode.SINGLE_PROJECT,
                    project.id()
                )
            )
        }
    }

    /** delete all projects  */
    private val deleteAllListener: (DialogInterface, Int) -> Unit = { _: DialogInterface, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                disposables.replaceWith(
                    ProjectSaver.ProjectTask.REMOVE, ProjectsLoadAction(this)
                )
            }
            // Cancelling a delete-all leaves no state to reset. Any other button value is only
            // logged.
            DialogInterface.BUTTON_NEGATIVE -> {
            }
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /** delete single project  */
    private val deleteSingleListener: (DialogInterface, Int) -> Unit = { _: DialogInterface, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Read once into a local for the null check. It is null if the state was restored
                // after the dialog opened, and then nothing is removed.
                val project = selectedProject
                if (project != null) {
                    disposables.replaceWith(
                        ProjectSaver.ProjectTask.REMOVE,
                        ProjectDeletionAction(
                            project,
                            this
                        )
                    )
                }
            }
            // Clears the target so a later confirm cannot delete a project the user declined to
            // remove.
            DialogInterface.BUTTON_NEGATIVE -> {
                selectedProject = null
            }
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /** confirm project empty request  */
    private val emptyListener: (DialogInterface, Int) -> Unit = { _: DialogInterface, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Copied to a local because the property is a var, so the null check would not
                // smart-cast it. It stays null after a restore, and then confirming does nothing.
                val projectToEmpty = this.projectToEmpty
                if (projectToEmpty != null) {
                    val projectCaptureActions =
                            AppController.getProjectCaptureActions()
                    projectCaptureActions.saveProjectWithOption(
                        projectToEmpty.first, projectToEmpty.second
                    )
                }
            }
            // Clears the pending pair so a later confirm cannot empty a project the user declined
            // to empty.
            DialogInterface.BUTTON_NEGATIVE -> {
                projectToEmpty = null
            }
            else -> Log.i("ProjectController", "Empty dialog button not handled.")
        }
    }

    /**
     * Mirrors onValueUpdated: removes the listener from whichever of the two sets it was added to.
     */
    override fun onFieldChanged(listener: Any) {
        projectListeners.run {
            if (listener is Refreshable) {
                refreshables.remove(listener)
            }
            if (listener is ProjectDialogView) {
                dialogViews.remove(listener)
            }
        }
        super.onFieldChanged(listener)
    }
}
