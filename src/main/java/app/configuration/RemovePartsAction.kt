/*
 * Receives the parts chosen for removal and schedules `FinishUnloadAction` on the controller. It
 * passes on the shared tracked set, so parts added there stay visible to the error handlers.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.RemovePartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Op to prepare the removal of parts.
 */
internal class RemovePartsAction(
    private val controller: ConfiguratorModel,
    private val state: RemovePartState,
    private val parts: MutableSet<BasePart<*, *>>) :
    (List<BasePart<*, *>>) -> Unit
{
    override fun invoke(partsToRemove: List<BasePart<*, *>>)
    {
        controller.runControllerOp(
            FinishUnloadAction(state, parts, partsToRemove, controller)
        )
    }
}
