/*
 * Applies the on-screen update for the active 3D mode to an ArScreen, and runs the given default
 * behaviour instead when the fragment is not resumed. Otherwise it clears the fragment's pending
 * view setup and action, re-shows dialogs, and rebuilds the four button layouts for the active
 * mode. The rebuild happens at once or after the current buttons' animators play together for 200
 * ms. It then syncs the top bar, mask editing, centre view and the occultation view's transition.
 */
package app.visualization.ar

import android.animation.Animator
import android.animation.AnimatorSet
import app.configurator2.AppController
import app.configurator.menu2.AnimatorEndListener
import app.configurator.menu2.ButtonLayoutAnimator
import app.configurator.menu2.ButtonsRefillTask
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.fragments.actions.NoOpAction
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.SetInstantAnimation
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * The action is called as a function of the screen and a fallback. animType selects the INSTANT or
 * ANIMATE rebuild, and any other mode skips the button rebuild.
 */
class ViewAnimationAction(
    private val fragment: VisualizationMainFragment,
    private val animType: AnimationMode,
) : (ArScreen, () -> Unit) -> Unit {
    override fun invoke(arScreen: ArScreen, defaultBehavior: () -> Unit) {
        if (!fragment.isResumed) {
            defaultBehavior()
        } else {
            // This marks the fragment's pending view initialization as done and drops its stored
            // value before the dialogs are re-shown.
            fragment.viewInitializationPending.first = false
            fragment.viewInitializationPending.second = null
            AppController.getChooserState().dialogManager.reshowAllDialogs()
            // The pending action is captured before withView(SetInstantAnimation) runs, and is
            // then marked as not pending.
            val pendingAction = fragment.pendingAction
            fragment.withView(SetInstantAnimation)
            pendingAction.pending = false
            fragment.updateToolboxVisibility()
            fragment.updateToolboxVisibility()
            val activity = fragment.requireActivity()
            val activeMode = AppController.getChooserState().data().mode3d
            val vba = NoOpAction

            // Rebuild the button layouts for the active mode, instantly or animated.
            val buttonManager = arScreen.buttonManager
            val container = arScreen.buttonContainer
            // These callbacks run once the buttons are placed. The instant path calls them
            // directly, and the animated path passes them to the refill task.
            val callbacks = arrayOf<ButtonLayoutAnimator.ButtonsAction>(ButtonsReadyCallback(arScreen, vba))
            val context = container.context
            val leftSide = TalrerelButtonLayout.Position.LEFT
            val leftLayout = container.findButtonLayout(leftSide)
            val rightSide = TalrerelButtonLayout.Position.RIGHT
            val rightLayout = container.findButtonLayout(rightSide)
            val topSide = TalrerelButtonLayout.Position.TOP
            val topLayout = container.findButtonLayout(topSide)
            val bottomSide = TalrerelButtonLayout.Position.BOTTOM
            val bottomLayout = container.findButtonLayout(bottomSide)
            // Both button lists are emptied before either rebuild, so no buttons from the previous
            // mode are kept.
            buttonManager.shownButtons.clear()
            buttonManager.buttons.clear()
            val mode = AppController.getChooserState().data().mode3d
            // The side menu is used only on tablets that do not use the bottom menu UI. A tablet
            // with configurator_menu_bottom_ui false gives true, and a non-tablet gives false.
            val sideMenu =
                ButtonLayoutAnimator.isResourceTrue(context, R.bool.is_tablet) &&
                    !ButtonLayoutAnimator.isResourceTrue(context, R.bool.configurator_menu_bottom_ui)
            when (animType) {
                // The container is reset for the mode, then each side's layout receives its
                // buttons. The top buttons take no mode or side-menu arguments.
                AnimationMode.INSTANT -> {
                    buttonManager.resetContainer(container, mode)
                    for (button in buttonManager.leftButtons(leftLayout, mode, sideMenu)) {
                        leftLayout.addButton(button.view)
                    }
                    for (button in buttonManager.rightButtons(rightLayout, mode, sideMenu)) {
                        rightLayout.addButton(button.view)
                    }
                    for (button in buttonManager.topButtons()) {
                        topLayout.addButton(button.view)
                    }
                    for (button in buttonManager.bottomButtons(bottomLayout, mode, sideMenu)) {
                        bottomLayout.addButton(button.view)
                    }
                    for (callback in callbacks) {
                        callback.onDone()
                    }
                }
                AnimationMode.ANIMATE -> {
                    // The animators of all four layouts play together for 200 ms. The end listener
                    // receives the refill task, which carries the callbacks.
                    val refill = ButtonsRefillTask(buttonManager, container, sideMenu, callbacks)
                    val set = AnimatorSet()
                    val animators = ArrayList<Animator>()
                    buttonManager.collectAnimators(animators, container.findButtonLayout(leftSide))
                    buttonManager.collectAnimators(animators, container.findButtonLayout(rightSide))
                    buttonManager.collectAnimators(animators, container.findButtonLayout(topSide))
                    buttonManager.collectAnimators(animators, container.findButtonLayout(bottomSide))
                    set.duration = 200L
                    set.playTogether(animators)
                    set.addListener(AnimatorEndListener(buttonManager, container, mode, refill))
                    set.start()
                }
                else -> {}
            }

            val topBar = arScreen.topBar
            // The top bar is recoloured and shown instantly only when its display mode differs
            // from the active mode.
            if (topBar.displayMode != activeMode) {
                topBar.displayMode = activeMode
                topBar.updateTextColors()
                topBar.animateTopBar(true, AnimationMode.INSTANT)
            }
            // Mask editing is switched on only in MASK_EDITOR mode.
            AppController.getChooserState().dialogManager.setMaskEditing(activeMode == Mode3d.MASK_EDITOR)
            arScreen.centerview.showContent(activity, ArScreen.ContentState.EMPTY)
            val transition =
                when (activeMode) {
                    // ERASER and WHITEPAGE_CAMERA use ALPHA_IN and every other mode uses
                    // ALPHA_OUT. The transition is posted to the occultation view's queue.
                    Mode3d.ERASER, Mode3d.WHITEPAGE_CAMERA -> Transition2.ALPHA_IN
                    else -> Transition2.ALPHA_OUT
                }
            arScreen.occultationView.post(androidx.window.embedding.PostedAction(arScreen, transition, 15))
        }
    }
}
