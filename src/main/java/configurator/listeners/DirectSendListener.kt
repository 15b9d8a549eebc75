package configurator.listeners

import app.ui.callback.ActionDispatcher
import app.caldaro.ProjectEditState as ConfiguratorState

/** Told when a direct send starts without the recap, with the state it starts from. */
interface DirectSendListener {
    fun onDirectSend(state: ConfiguratorState, input: ActionDispatcher.Action)
}
