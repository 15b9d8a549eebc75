/*
 * Starts a screenshot when asked by moving the controller to WAITING_RESULT. It then either sets
 * order 1 on a new CommandSimpleAction or runs ScreenshotProjectOp.
 */
package app.configurator3

import app.commands.CommandSimpleAction
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

class ScreenshotRequestHandler(private val controller: ScreenshotController) :
    (Boolean) -> Unit {

    /**
     * Launch screenshot process.
     *
     * @param shouldDo `true` if a screenshot must be taken.
     */
    override fun invoke(shouldDo: Boolean) {
        // false leaves everything untouched, including the state.
        if (!shouldDo) {
            return
        }

        // Set before branching, so both paths start in WAITING_RESULT.
        controller.updateState(ScreenshotController.ScreenshotState.WAITING_RESULT)
        if (ModelConfiguration.areInternalScreenshotsEnabled) {
            CommandSimpleAction(3).order = 1
        } else {
            controller.run(ScreenshotProjectOp(controller))
        }
    }
}
