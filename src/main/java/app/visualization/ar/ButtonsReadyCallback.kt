package app.visualization.ar

import app.configurator.menu2.ButtonLayoutAnimator

/**
 * Once the buttons of a mode are in place: each one gets the state of the edited project, then
 * [onReady] runs.
 */
class ButtonsReadyCallback(
    private val screen: ArScreen,
    private val onReady: () -> Unit,
) : ButtonLayoutAnimator.ButtonsAction {
    override fun onDone() {
        // An empty set updates every button.
        screen.updateButtons(emptySet())
        onReady()
    }
}
