package configurator.editors

import app.commands.CommandEditorAction
import app.commands.CommandFetchEditorResult
import app.eraser.RequestCaptureAction
import app.ui.callback.ActionDispatcher

/** Asks the mask editor for its mask; the controller's mask job saves it. */
object ValidateMaskTask : (PhotoEditorsImpl) -> Unit {
    override fun invoke(editors: PhotoEditorsImpl) {
        CommandEditorAction(1).onDone = null
    }
}

/** Asks the verticality (up) editor for its result. */
object ValidateVerticalityTask : (PhotoEditorsImpl) -> Unit {
    override fun invoke(editors: PhotoEditorsImpl) {
        CommandFetchEditorResult().onDone = null
    }
}

/** Resets the verticality editor's focus. */
object ResetVerticalityTask : (PhotoEditorsImpl) -> Unit {
    override fun invoke(editors: PhotoEditorsImpl) {
        CommandEditorAction(0).onDone = null
    }
}

/** Once the 3D shows, the editors show their state. */
class EditorsDisplayedTask(private val editors: PhotoEditorsImpl) : (PhotoEditorsImpl) -> Unit {
    override fun invoke(target: PhotoEditorsImpl) {
        editors.refresh()
    }
}

/**
 * Asks the screens for the camera permission: they own the activity, and get PROJECT_CREATE as
 * an input to handle. Then the project is created from the camera: the AR view's capture is
 * requested (PhotoEditorsImpl.observeArSession opens its photo as the project's room).
 */
class RequestCameraPermissionTask(private val editors: PhotoEditorsImpl) : (PhotoEditorsImpl) -> Unit {
    override fun invoke(target: PhotoEditorsImpl) {
        val controller = editors.controller ?: return
        editors.isRequestingPermission = true
        try {
            for (listener in controller.mListeners.inputListeners) {
                listener.onInput(ActionDispatcher.Action.PROJECT_CREATE)
            }
        } finally {
            editors.isRequestingPermission = false
        }
        editors.captures.runControllerOp(RequestCaptureAction(editors.captures))
    }
}
