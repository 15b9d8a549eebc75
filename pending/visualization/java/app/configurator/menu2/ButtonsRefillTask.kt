package app.configurator.menu2

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

/**
 * Fills the button layouts for the owner's current mode once the old buttons are gone, then
 * runs the callbacks.
 */
class ButtonsRefillTask(
    private val owner: ButtonLayoutAnimator,
    private val container: TalrerelButtonContainer,
    private val sideMenu: Boolean,
    private val callbacks: Array<ButtonLayoutAnimator.ButtonsAction>,
) : () -> Unit {
    override fun invoke() {
        val mode = owner.currentMode
        container.findButtonLayout(TalrerelButtonLayout.Position.LEFT)?.let { layout ->
            owner.leftButtons(layout, mode, sideMenu).forEach { layout.addGroup(it) }
        }
        container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT)?.let { layout ->
            owner.rightButtons(layout, mode, sideMenu).forEach { layout.addGroup(it) }
        }
        container.findButtonLayout(TalrerelButtonLayout.Position.TOP)?.let { layout ->
            owner.topButtons().forEach { layout.addGroup(it) }
        }
        container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM)?.let { layout ->
            owner.bottomButtons(layout, mode, sideMenu).forEach { layout.addGroup(it) }
        }
        for (callback in callbacks) {
            callback.onDone()
        }
    }
}
