package configurator.listeners

import app.ui.callback.ActionDispatcher

/** Receives the configurator inputs that the controller does not handle itself. */
interface InputListener {
    fun onInput(input: ActionDispatcher.Action)
}
