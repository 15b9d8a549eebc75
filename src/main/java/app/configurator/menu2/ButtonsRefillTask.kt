package app.configurator.menu2

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

/**
 * Runs at the end of the menu animation: fills the layouts for the mode just applied, shows the
 * buttons, then runs the callbacks in order.
 */
class ButtonsRefillTask(
    private val owner: ButtonLayoutAnimator,
    private val container: TalrerelButtonContainer,
    private val sideMenu: Boolean,
    private val callbacks: Array<ButtonLayoutAnimator.ButtonsAction>,
) : () -> Unit {
    override fun invoke() {
        owner.refill(container, sideMenu)
        ButtonLayoutAnimator.showButtons(owner, container, true)
        for (callback in callbacks) {
            callback.onDone()
        }
    }
}
