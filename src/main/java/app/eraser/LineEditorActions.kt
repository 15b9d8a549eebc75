/*
 * Maps line editor actions to editor commands that run with no completion or error callbacks.
 */
package app.eraser

import app.commands.CommandEditorAction
import app.configurator3.ControllerHolder as EraserControllerBase
import app.ui.callback.ActionDispatcher

class LineEditorActions : EraserControllerBase() {

    fun handleLineEditorInput(input: ActionDispatcher.Action) {
        when (input) {
            ActionDispatcher.Action.LINE_EDITOR_CLEAR ->
                CommandEditorAction(3).run {
                    onDone = null
                    onError = null
                }
            ActionDispatcher.Action.LINE_EDITOR_VALIDATE_RESULT ->
                CommandEditorAction(4).run {
                    onDone = null
                    onError = null
                }
            // Only this action goes through the controller.
            ActionDispatcher.Action.LINE_EDITOR_BEGIN -> runWithController(ShowLineEditorAction)
            else -> Unit
        }
    }

    /**
     * Issues the same command as LINE_EDITOR_VALIDATE_RESULT and always returns true.
     */
    fun startLineEditor(): Boolean {
        CommandEditorAction(4).run {
            onDone = null
            onError = null
        }
        return true
    }

}
