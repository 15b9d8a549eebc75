/*
 * Declares what a project screen can ask of its host: save, delete, refresh, import and export
 * projects, upload and load captures, and sync configurations. Most result and error callbacks are
 * nullable, so implementations must cope with callers that pass none.
 */
package app.project.callbacks

import app.caldaro.ProjectEditState
import app.caldaro.ProjectSummary
import io.reactivex.rxjava3.functions.Consumer
import app.functional.Consumer as ResultCallback
import app.ui.callback.ActionDispatcher
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import java.io.File

interface ProjectCaptureActions {

    fun saveProject( project : Project )

    fun saveProjectWithOption( project : Project, checkConflict: Boolean )

    fun onProjectError( project: Project, onError : (( Throwable ) ->Unit)? )

    /**
     * The file parameter is nullable, so implementations must handle an absent file.
     */
    fun importFile( file : File?, callback : ActionDispatcher.Action )

    fun deleteProject( changedProject: Project )

    fun uploadCaptures(
        capture: BaseCapture,
        savingModes: Array<CaptureSavingModes.SavingMode >,
        errorHandler: Consumer<Throwable>? )

    fun loadUserCapture(
        state : ProjectEditState,
        forCapture : UserCapture,
        onProjectLoaded : ResultCallback<Project>? )

    fun addCapture(
        state: ProjectEditState,
        userCapture: ProjectSummary )

    fun removeCapture(
        state: ProjectEditState,
        captureToRemove: ProjectSummary )

    /**
     * onProjectLoaded may be null; when it is given, it receives the loaded Project.
     */
    fun refreshProject(
        changedProject : Project,
        selectTabOnReady : Boolean,
        onProjectLoaded : ResultCallback<Project>? )

    /**
     * Configurations arrive already split into new, modified and old collections. An
     * implementation can handle each group on its own instead of working out the differences
     * itself.
     */
    fun syncConfigurations(
        savedProject : Project,
        newConfigurations : Collection<Configuration>,
        modifiedConfigurations : Collection<Configuration>,
        oldConfigurations : Collection<Configuration>,
        onSuccess : ResultCallback<Project>?,
        onError : Consumer<Throwable>?
    )

    fun exportProject( type : ProjectFormType, callback : ActionDispatcher.Action )

}
