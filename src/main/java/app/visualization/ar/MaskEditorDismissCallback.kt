package app.visualization.ar

import app.configurator2.AppController
import app.configurator.menu2.ButtonLayoutAnimator
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Button action that updates the [screen] while in mask editor mode,
 * then runs [onDismissed].
 *
 * @param screen the screen to update in mask editor mode.
 * @param onDismissed what to run afterwards.
 */
class MaskEditorDismissCallback(
    private val screen: ArScreen,
    private val onDismissed: () -> Unit
) : ButtonLayoutAnimator.ButtonAction {

    /**
     * Updates the screen if the 3D mode is the mask editor,
     * then calls [onDismissed].
     */
    override fun onAction() {
        // The project update is posted only in mask editor mode.
        if (AppController.getChooserState().data().mode3d == Mode3d.MASK_EDITOR) {
            screen.postProjectUpdate()
        }
        // Runs in every mode, after any project update has been posted.
        onDismissed()
    }
}
