package configurator.managers

import app.configuration.DialogManager
import app.configurator3.ConfiguratorController
import app.functional.Action
import app.rating.PromptType

/**
 * The configurator's dialogs, shown through its [DialogManager]: the arguments set for a type go
 * with its next opening; the opened types are kept in the saved state.
 */
class Dialogs {
    val manager = DialogManager()
    private val arguments = HashMap<DialogManager.DialogType, Action?>()

    /** The types opened and not closed since. */
    val opened = LinkedHashSet<DialogManager.DialogType>()

    /** Set by a restore: the dialogs are closed on the next start. */
    var closeOnRestart = false

    /** Dialogs show only while started. */
    var isStarted: Boolean
        get() = manager.ready
        set(value) {
            manager.ready = value
        }

    var controller: ConfiguratorController?
        get() = manager.controller
        set(value) {
            manager.controller = value
        }

    fun setArguments(type: DialogManager.DialogType, data: Action?) {
        arguments[type] = data
    }

    fun open(type: DialogManager.DialogType) {
        opened.add(type)
        manager.requestDialog(type, arguments.remove(type))
    }

    fun openPrompt(type: PromptType) {
        opened.add(if (type == PromptType.APP_RATING) DialogManager.DialogType.RATING else DialogManager.DialogType.STORE_FEEDBACK)
        manager.showModeDialog(type)
    }

    fun close(type: DialogManager.DialogType) {
        opened.remove(type)
        manager.hideDialog(type)
    }

    fun closeAll() {
        for (type in opened.toList()) {
            close(type)
        }
    }

    fun unbind() {
        arguments.clear()
        manager.reset()
    }
}
