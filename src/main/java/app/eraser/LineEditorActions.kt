package app.eraser

import app.commands.CommandEditorAction
import app.ui.callback.ActionDispatcher

class LineEditorActions : EraserControllerBase() {

    fun handleLineEditorInput(input: ActionDispatcher.Action) {
        when (input) {
            ActionDispatcher.Action.LINE_EDITOR_CLEAR ->
                CommandEditorAction(CommandEditorAction.EditorCommandType.CLEAR).run {
                    onDone = null
                    onError = null
                }
            ActionDispatcher.Action.LINE_EDITOR_VALIDATE_RESULT ->
                CommandEditorAction(CommandEditorAction.EditorCommandType.CONFIRM).run {
                    onDone = null
                    onError = null
                }
            ActionDispatcher.Action.LINE_EDITOR_BEGIN -> runWithController(ShowLineEditorAction)
            else -> Unit
        }
    }

    fun startLineEditor(): Boolean {
        CommandEditorAction(CommandEditorAction.EditorCommandType.CONFIRM).run {
            onDone = null
            onError = null
        }
        return true
    }

}
