/*
 * Turns one dispatched toolbar action into an effect on the visualization screen, as a
 * one-argument function that the screen can invoke with itself. The action and the main fragment
 * are fixed at construction. When invoked, it either opens a button group on the screen's button
 * container, hands sending over to the fragment, or finishes the hosting activity. Any other
 * action is ignored.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator.menu2.ButtonLayoutAnimator
import app.ui.callback.ActionDispatcher
import app.visualization.ar.ArScreen as VisualizationFragment

class ButtonClickHandler : Function1<VisualizationFragment, Unit> {
    private val action: ActionDispatcher.Action
    private val fragment: VisualizationMainFragment

    constructor(action: ActionDispatcher.Action, fragment: VisualizationMainFragment) {
        this.action = action
        this.fragment = fragment
    }

    override fun invoke(screen: VisualizationFragment) {
        when (action) {
            // The five submenu actions are matched first as a group and then one by one, so each
            // of them ends in the same show call on the screen's button container.
            ActionDispatcher.Action.CAMERA_MODES,
            ActionDispatcher.Action.EDIT_CAPTURE,
            ActionDispatcher.Action.MENU_CONFIGURATOR,
            ActionDispatcher.Action.MENU_END_ACTIONS,
            ActionDispatcher.Action.MENU_GENERAL -> when (action) {
                // Each submenu action shows the button group whose key has the same name as the
                // action (the capture's edit, CAPTURE_EDIT, its editors).
                ActionDispatcher.Action.CAMERA_MODES -> screen.buttonManager.show(screen.buttonContainer, ButtonLayoutAnimator.ButtonKey.CAMERA_MODES, true, null)
                ActionDispatcher.Action.EDIT_CAPTURE -> screen.buttonManager.show(screen.buttonContainer, ButtonLayoutAnimator.ButtonKey.CAPTURE_EDIT, true, null)
                ActionDispatcher.Action.MENU_CONFIGURATOR -> screen.buttonManager.show(screen.buttonContainer, ButtonLayoutAnimator.ButtonKey.MENU_CONFIGURATOR, true, null)
                ActionDispatcher.Action.MENU_END_ACTIONS -> screen.buttonManager.show(screen.buttonContainer, ButtonLayoutAnimator.ButtonKey.MENU_END_ACTIONS, true, null)
                ActionDispatcher.Action.MENU_GENERAL -> screen.buttonManager.show(screen.buttonContainer, ButtonLayoutAnimator.ButtonKey.MENU_GENERAL, true, null)
                else -> throw IllegalArgumentException("Unsupported submenu : $action")
            }

            // All three send actions go to the same fragment method, which receives the action
            // itself so it can tell them apart.
            ActionDispatcher.Action.ADD_TO_CART,
            ActionDispatcher.Action.DIRECT_SEND_BUTTON_MAIN,
            ActionDispatcher.Action.DIRECT_SEND_BUTTON_SECONDARY -> fragment.sendProject(action)

            // Cancelling the white page finishes the whole hosting activity, not only this screen;
            // requireActivity throws if the fragment is not attached.
            ActionDispatcher.Action.WHITEPAGE_CANCEL -> fragment.requireActivity().finish()
            else -> {}
        }
    }
}
