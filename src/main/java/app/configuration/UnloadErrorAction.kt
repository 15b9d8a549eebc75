package app.configuration

import app.configurator3.ConfiguratorController
import app.scene5.RemovePartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Op to cleanup loading state in case of loading failure.
 */
internal class UnloadErrorAction(
    private val controller: ConfiguratorModel,
    private val error: Throwable,
    private val state: RemovePartState,
    private val parts: MutableSet<BasePart<*, *>>) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(configurator: ConfiguratorController)
    {
        val instanceId: Long = state.originalConfig.instanceId()
        // The error is reported with a copy of the parts the tracked set
        // holds.
        val changedParts = parts.toList()
        ConfiguratorModel.onPartsUnloadFromCacheError(controller,
            configurator, error, instanceId, changedParts, state.chooserItem, state.confirmed
        )
        // Cleared only after reporting. The set is the caller's object, so the caller sees it
        // emptied.
        parts.clear()
    }
}
