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
        // The error is always reported with an empty changed-parts list, whatever the tracked set
        // holds.
        val changedParts = listOf<BasePart<*, *>>()
        ConfiguratorModel.onPartsUnloadFromCacheError(controller,
            configurator, error, instanceId, changedParts, state.chooserItem, state.confirmed
        )
        // Cleared only after reporting. The set is the caller's object, so the caller sees it
        // emptied.
        parts.clear()
    }
}
