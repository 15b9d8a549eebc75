/*
 * Reports an unloading-from-cache error for each part in the tracked set, using the removal
 * state's configuration and chooser item. An empty set sends nothing, and the set is left as it
 * was.
 */
package app.configuration

import app.caldaro.ProjectController
import app.configurator3.ConfiguratorController
import app.scene5.RemovePartState
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Op to report part unloading errors.
 */
internal class ReportUnloadErrorsAction(
    private val parts: MutableSet<BasePart<*, *>>,
    private val controller: ConfiguratorController,
    private val state: RemovePartState) : () -> Unit
{
    override fun invoke()
    {
        for (part in parts)
        {
            controller.projectController.onPartAction(
                ProjectController.PartAction.UNLOADING_FROM_CACHE_ERROR,
                state.originalConfig,
                part,
                state.chooserItem)
        }
    }
}
