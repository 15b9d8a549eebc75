package configurator.editors

import app.caldaro.ProjectEditState
import app.configuration.DialogManager
import app.configurator2.AppController as Components
import app.configurator3.ConfiguratorController
import app.eraser.ConfiguratorCaptures
import app.eraser.ConfiguratorCapturesImpl
import app.eraser.EraserFix
import app.eraser.LineEditorActions
import app.functional.Consumer
import app.locator.Locator
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import configurator.managers.TaskManager
import diagnostics2.ErrorReport
import errors.DisplayableException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow

/**
 * The configurator's photo editors, bound with the controller.
 */
class PhotoEditorsImpl : TaskManager<PhotoEditorsImpl>(), PhotoEditors {
    override val eraser = EraserFix()
    override val lineEditor = LineEditorActions()
    val captures = ConfiguratorCapturesImpl()

    override var isTracking = false
    override var isRequestingPermission = false

    override fun bind(controller: ConfiguratorController) {
        super.bind(controller)
        eraser.controller = controller
        lineEditor.controller = controller
        captures.controller = controller
    }

    override fun unbind() {
        eraser.controller = null
        lineEditor.controller = null
        captures.controller = null
        super.unbind()
    }

    /** The screens redraw the editors' state. */
    override fun refresh() {
        controller?.refreshUi()
    }

    /**
     * Follows the AR session while in AR: each capture the AR view hands out (its camera frame
     * and pose) becomes the room photo of a project that the configurator opens, and ends the
     * capture request. Runs until its job is cancelled.
     */
    suspend fun observeArSession() {
        @Suppress("UNCHECKED_CAST")
        val userCaptures = Locator.store.user as Flow<UserCapture>
        try {
            userCaptures.collect { capture ->
                val controller = controller ?: return@collect
                // A failing capture is reported and collecting goes on; the outer catch is for the photo export's failure.
                try {
                    Components.current.projects().loadUserCapture(controller.mData.state, capture, Consumer { project ->
                        // The project made on the capture opens as the edited one, on its photo.
                        val state = ProjectEditState()
                        state.operation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                        project.copyIn(state.project)
                        controller.load(state)
                    })
                    endCapture(controller)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onCaptureFailed(e)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onCaptureFailed(e)
        }
    }

    /** A capture that could not be made is reported with the capture-creation text. */
    fun onCaptureFailed(error: Exception) {
        val controller = controller ?: return
        val message = Model.instance().text(Strings.ERROR_CAPTURE_CREATION)
        Components.current.platform().report(ErrorReport.forFailure(DisplayableException(message, error, 2)).value)
        endCapture(controller)
    }

    /** The capture request is over: its waiting dialog is released and a new one may start. */
    private fun endCapture(controller: ConfiguratorController) {
        captures.state = ConfiguratorCaptures.CaptureState.NO_CURRENT_CAPTURE
        controller.dialogManager.showDialog(DialogManager.DialogType.CAPTURE)
        captures.refreshViewsOf()
    }
}
