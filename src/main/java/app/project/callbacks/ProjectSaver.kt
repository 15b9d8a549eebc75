/*
 * Carries out the project and capture actions for the configurator: creating, saving and syncing
 * projects and captures through DataLayerRegistry, then bringing the controller in line with the
 * result. Most write paths run a reactive call on the io scheduler, observe on the UI scheduler,
 * and finish in refreshProject, which applies the project to the project controller when data is
 * loaded. deleteProject, loadUserCapture, addCapture and removeCapture all build a project and
 * send it through prepareAndCreate. Each subscription is registered in disposables under a
 * ProjectTask key.
 */
package app.project.callbacks

import analytics2.AnalyticsDelegate.EventAction
import analytics2.AnalyticsHub
import app.caldaro.ProjectEditState
import app.caldaro.ProjectSummary
import app.camera.CameraPoseData
import app.configurator2.AppController
import app.configurator2.Services
import app.configurator3.ConfiguratorController
import app.configurator4.ConfiguratorView.Toolbox
import capture.CaptureSavingModes
import app.data.row.DataLayerRegistry
import app.functional.Consumer
import app.presenter.BasePresenter
import app.ui.callback.ActionDispatcher as ShareRequest
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import diagnostics2.ErrorReport
import java.io.File
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Holds the ConfiguratorController whose data, project controller, presenter, views and screenshot
 * helper these actions read or update.
 */
class ProjectSaver(@JvmField val context: ConfiguratorController) :
    BasePresenter(), ProjectCaptureActions {

    override fun deleteProject(project: Project) {
        // Sends the project through prepareAndCreate with needToast true, so it goes to
        // insertProject whatever the project-saving feature flag says, and the result is then
        // applied without keeping state.
        prepareAndCreate(project, true, Consumer { refreshProject(it, false, null) })
    }

    override fun refreshProject(project: Project, keepState: Boolean, callback: Consumer<Project>?) {
        // When data is not loaded, nothing is applied to the controller, but the callback still
        // receives the project.
        if (context.mData.isLoaded()) {
            if (!keepState) {
                // keepState true skips both the id copy and applySavedProject, which leaves the
                // current edit state as it is.
                context.projectController.projectState.project.setId(project.id())
                context.projectController.applySavedProject(project, true)
            }
            // Fullscreen toolbox mode is closed whether or not keepState is set.
            if (context.presenter.fullscreenToolbox) {
                context.presenter.openToolbox(Toolbox.NO_TOOLBOX)
            }
        }
        callback?.call(project)
    }

    override fun exportProject(type: ProjectFormType, source: ShareRequest.Action) {
        // A screenshot is taken only when the form type names a screenshot type and 3D mode is not
        // using the camera. For example, PRINT with the camera off takes a screenshot, while
        // FURNITURE_LINK goes straight to importFile with a null file.
        if (type.screenshotType != null && !context.projectController.mode3d.useCamera()) {
            context.mScreenshot.takeScreenshot(type.screenshotType, source)
        } else {
            importFile(null, source)
        }
    }

    override fun onProjectError(project: Project, callback: ((Throwable) -> Unit)?) {
        // Unsaved projects are ignored. For saved ones, each result emitted by addOrUpdateProject
        // is copied into a fresh Project.
        if (project.isSaved) {
            val updatedProject = Project()
            disposables.register(ProjectTask.SAVE_PROJECT) {
                DataLayerRegistry.projectData.addOrUpdateProject(project)
                    .subscribeOn(Schedulers.io())
                    .hide()
                    .observeOn(AppController.instance().uiScheduler())
                    .subscribe({ result ->
                        result.copyIn(updatedProject)
                    }, { error ->
                        callback?.invoke(error)
                    }) {
                        // On completion the filled copy is refreshed with keepState true, so only
                        // the toolbox step and no callback run in refreshProject.
                        refreshProject(updatedProject, true, null)
                    }
            }
        }
    }

    /**
     * Passes the file to every share handler
     */
    override fun importFile(file: File?, source: ShareRequest.Action) {
        // Every registered project action receives the same file and source; a null file is passed
        // along unchanged.
        for (handler in context.views.projectActions) {
            handler.exportFile(file, source)
        }
    }

    /**
     * Saves the capture if it already has an id
     */
    override fun uploadCaptures(
        capture: BaseCapture,
        savingModes: Array<CaptureSavingModes.SavingMode>,
        mailCallback: io.reactivex.rxjava3.functions.Consumer<Throwable>?
    ) {
        // Captures with an id of zero or below are skipped without any signal. Success is ignored
        // and only errors reach mailCallback, with no observeOn applied, unlike the project saves.
        if (capture.id() > 0) disposables.register(ProjectTask.SAVE_BASE_CAPTURE) {
            DataLayerRegistry.environmentData.saveCapture(capture, savingModes)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { mailCallback?.accept(it) })
        }
    }

    override fun loadUserCapture(keepState: ProjectEditState, userCapture: UserCapture, callback: Consumer<Project>?) {
        // Changes are made on a copy of the edit state: its environment is reduced to this single
        // user capture and switched to USER_CAPTURE before creation.
        val nextState = keepState.copy()
        nextState.project.environment().userCaptures().clear()
        nextState.project.environment().userCaptures().add(userCapture)
        nextState.project.environment().setType(EnvironmentType.USER_CAPTURE)
        nextState.project.prepareForCreation(false, false, true)
        // Because the type is USER_CAPTURE, prepareAndCreate keeps the user capture list. The
        // caller's callback is passed on to refreshProject.
        prepareAndCreate(nextState.project, false, Consumer { project -> refreshProject(project, false, callback) })
    }

    override fun addCapture(keepState: ProjectEditState, summary: ProjectSummary) {
        // The edit state builds the new project from the summary, and prepareAndCreate then copies
        // it again before creating it.
        val project = keepState.createProjectFrom(summary).project
        prepareAndCreate(project, false, Consumer { refreshProject(it, false, null) })
    }

    override fun removeCapture(keepState: ProjectEditState, summary: ProjectSummary) {
        val wipedState = keepState.copy()
        // All configurations are cleared when multimeuble is enabled and either the environment
        // type is not NONE or the version allows multimeuble without a room. Otherwise only the
        // first configuration in key order is kept.
        if (DataLayerRegistry.versionData.isMultimeubleEnabled()
            && (keepState.project.environment().type() !== EnvironmentType.NONE
            || DataLayerRegistry.versionData.getVersion().enableMultimeubleWithoutRoom)
        ) {
            wipedState.project.clearConfigurations()
        } else {
            val it = wipedState.project.configurations.keys.iterator()
            if (it.hasNext()) it.next() // keep the first configuration
            while (it.hasNext()) {
                wipedState.project.removeConfiguration(it.next())
            }
        }
        // Creation info from the summary is applied from the original state onto the wiped project
        // before that project is prepared and created.
        keepState.applyCreationInfo(wipedState.project, summary)
        wipedState.project.prepareForCreation(true, false, true)
        prepareAndCreate(wipedState.project, false, Consumer { refreshProject(it, false, null) })
    }

    override fun saveProject(project: Project) {
        // On success the project is refreshed with keepState true; on failure an error report
        // carrying the project is shown.
        disposables.register(ProjectTask.SAVE_PROJECT) {
            DataLayerRegistry.projectData.updateProject(project)
                .subscribeOn(Schedulers.io())
                .observeOn(AppController.instance().uiScheduler())
                .subscribe({ refreshProject(project, true, null) }) { error ->
                    val log = AppController.instance()
                    val report = ErrorReport.saveProject(error)
                    report.withProject(project)
                    log.showError(report.state)
                }
        }
    }

    override fun saveProjectWithOption(project: Project, inBackground: Boolean) {
        // Every basic configuration is removed from the project in place and collected so that
        // syncConfigurations receives it as removed.
        val removedConfigs: MutableList<Configuration> = ArrayList()
        for (configuration in project.basicConfigurations()) {
            removedConfigs.add(configuration)
            project.removeConfiguration(configuration.instanceId())
        }
        // inBackground becomes refreshProject's keepState. If the project is unsaved,
        // syncConfigurations returns early and neither callback runs.
        syncConfigurations(
            project,
            emptyList(),
            emptyList(),
            removedConfigs,
            Consumer { refreshProject(it, inBackground, null) },
            io.reactivex.rxjava3.functions.Consumer<Throwable> { error ->
                val report = ErrorReport.saveProject(error)
                report.withProject(project)
                AppController.instance().showError(report.state)
            }
        )
    }

    /**
     * Saves the configuration changes of the project.
     * The given project must be saved first!
     */
    override fun syncConfigurations(
        project: Project,
        added: Collection<Configuration>,
        updated: Collection<Configuration>,
        removed: Collection<Configuration>,
        callback: Consumer<Project>?,
        mailCallback: io.reactivex.rxjava3.functions.Consumer<Throwable>?
    ) {
        // No save happens and no callback runs for a project that is not saved.
        if (!project.isSaved) return
        // Lookups below use this copy, so the data layer receives the copy's configuration
        // instances instead of the caller's.
        val projectCopy = project.copy()

        // Retrieve local instances of input configurations
        val addedCopy: MutableList<Configuration> = ArrayList(added.size)
        for (configuration in added) {
            // An added configuration missing from the copy throws before anything is saved.
            val localConfiguration = projectCopy.getConfiguration(configuration.instanceId(), true)
                ?: throw IllegalArgumentException(
                    "Trying a save a project in which $configuration was added, but the project does not contain this configuration"
                )
            addedCopy.add(localConfiguration)
        }
        val updatedCopy: MutableList<Configuration> = ArrayList()
        // Updated configurations that are missing from the copy are dropped without error; removed
        // ones are passed on as given.
        for (modified in updated) {
            projectCopy.getConfiguration(modified.instanceId(), true)?.let { updatedCopy.add(it) }
        }
        // When nothing is added, updated or removed, the save is skipped and callback never runs.
        // For example, an updated list whose instances are all gone from the project leads to no
        // save.
        if (addedCopy.size > 0
            || updatedCopy.size > 0
            || removed.size > 0
        ) {
            val updatedProject = Project()

            disposables.register(ProjectTask.SAVE_PROJECT) {
                DataLayerRegistry.projectData
                    .saveConfigurations(projectCopy, addedCopy, updatedCopy, removed)
                    .subscribeOn(Schedulers.io())
                    .hide()
                    .observeOn(AppController.instance().uiScheduler())
                    .subscribe({ result ->
                        // Collect the final version of the modified project
                        result.copyIn(updatedProject)
                    }, { mailCallback?.accept(it) }) {
                        // callback receives the fresh Project filled by copyIn, not projectCopy.
                        callback?.call(updatedProject)
                    }
            }
        }
    }

    /**
     * Prepares a copy of the project for creation and creates it
     */
    fun prepareAndCreate(people: Project, needToast: Boolean, callback: Consumer<Project>) {
        // The copy's id, and below every configuration id, is set to -1 so that the data layer
        // stores it as new.
        val project = people.copy()
        project.setId(-1)
        // An empty name falls back to the localized default project name.
        if (project.name().isEmpty()) project.setName(Model.instance().text(Strings.PROJECT_DEFAULT_NAME))
        val roomType = project.environment().type()
        // Capture data that does not match the environment type is cleared. For example, a ROOM_3D
        // project loses its user and white page captures but keeps its room, and the white page
        // draft is cleared for every type.
        if (roomType !== EnvironmentType.USER_CAPTURE) project.environment().userCaptures().clear()
        if (roomType !== EnvironmentType.WHITEPAGE_CAPTURE) project.environment().whitePageCaptures()
            .clear()
        if (roomType !== EnvironmentType.ROOM_3D) project.environment().room().clear()
        project.environment().whitePageDraft().clear()
        for (config in project.allConfigurations()) {
            config.setId(-1)
        }
        // With needToast, the id emitted by insertProject is written back to the copy, and
        // callback runs only on completion, never after an error.
        if (needToast) {
            disposables.register(ProjectTask.CREATE_PROJECT) {
                DataLayerRegistry.projectData
                    .insertProject(project)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AppController.instance().uiScheduler())
                    .subscribe({ id -> project.setId(id) }, { error ->
                        val log = AppController.instance()
                        val report = ErrorReport.saveProject(error)
                        report.withProject(project)
                        log.showError(report.state)
                    }) { callback.call(project) }
            }
        } else if (Services.instance.features().isProjectSavingEnabled()
            || roomType === EnvironmentType.USER_CAPTURE && DataLayerRegistry.versionData.isUserCaptureEnabled()
        ) {
            disposables.register(ProjectTask.CREATE_PROJECT) {
                DataLayerRegistry.projectData.createProject(project)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AppController.instance().uiScheduler())
                    .subscribe({ callback.call(project) }) { throwable ->
                        val log = AppController.instance()
                        val report = ErrorReport.createProject(throwable)
                        report.withProject(project)
                        log.showError(report.state)
                    }
            }
            // The analytics event is sent once the creation is registered, before its outcome is
            // known.
            AnalyticsHub.generalAnalytics.sendEvent(EventAction.CREATE_PROJECT)
        } else {
            callback.call(project)
        }
    }

    /**
     * Kinds of queries run by this presenter
     */
    enum class ProjectTask {
        /**
         * Keys passed to disposables.register for the reactive operations in this presenter.
         */
        REMOVE, CREATE_PROJECT, SAVE_PROJECT, SAVE_BASE_CAPTURE
    }
}
