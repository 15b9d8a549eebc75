/*
 * On a failure in the removal chain, schedules `UnloadErrorAction` on the controller. That action
 * reports the error with the tracked parts and then clears the set.
 */
package app.configuration

import app.scene5.RemovePartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Failure handler for chain to remove parts.
 */
internal class UnloadFailureHandler(
    private val controller: ConfiguratorModel,
    private val state: RemovePartState,
    private val parts: MutableSet<BasePart<*, *>>) :
    (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        controller.runControllerOp(
            UnloadErrorAction(controller, error, state, parts))
    }
}
