/*
 * Finishes a part unload once the list of parts to remove is known. It reports the end of cache
 * unloading for the main part, then merges the list into the shared tracked set and moves the
 * model to `LOADING_PART_DATA`. Each accessory in the list is announced as leaving the 3D scene
 * and goes through a texture load. That load's success runs `PartRemovalRunnable` and its failure
 * runs `ReplacementErrorCallback`. `RemovePartsAction` schedules this op and passes in the same
 * tracked set. The failure handlers read that set later.
 */
package app.configuration

import app.caldaro.ProjectController
import app.command2.ModelLoader
import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import app.scene5.RemovePartState
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.server.BasePart
import diagnostics2.ErrorReport

/**
 * Op to apply parts state after loading.
 */
internal class FinishUnloadAction(
    private val state: RemovePartState,
    private val parts: MutableSet<BasePart<*, *>>,
    private val partList: List<BasePart<*, *>>,
    private val controller: ConfiguratorModel) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(configurator: ConfiguratorController)
    {
        val projectController = configurator.projectController
        projectController.onPartAction(
            ProjectController.PartAction.FINISH_CACHE_UNLOADING,
            state.originalConfig,
            state.part!!,
            state.chooserItem)
        // Parts are tracked before any per-item work. A failure raised later therefore covers the
        // whole list.
        parts.addAll(partList)
        controller.state = ConfiguratorModel.LoadState.LOADING_PART_DATA
        for (item in partList)
        {
            val type: ConfigurationPartType? = item.partType()
            // Only accessories reach the 3D removal path. Other types fall to the report branch or
            // are skipped.
            if (type === ConfigurationPartType.accessory)
            {
                val location = item.relationship().location()
                projectController.onPartAction(
                    ProjectController.PartAction.WILL_REMOVE_FROM_3D,
                    state.originalConfig, item, state.chooserItem
                )
                load(controller, configurator, state, item, location)
            }
            else if (!state.confirmed)
            {
                uploadReport(item)
            }
        }
    }

    /**
     * Upload error report.
     * @param item item to attach to report.
     */
    private fun uploadReport(item: BasePart<*, *>)
    {
        val panelError = IllegalArgumentException(
            "ConfiguratorModel.removeParts() called with invalid part"
        )
        val report = ErrorReport.getWriter().silentReport(panelError)
        report.withParts(listOf(item))
        AppController.settings.handle(report.state)
    }

    companion object
    {
        /**
         * Load a texture.
         *
         * @param model configurator model receiving the callbacks.
         * @param controller controller to access UI components and run ops.
         * @param state current part loading state.
         * @param part part to load.
         * @param location loaded location.
         */
        private fun load(model: ConfiguratorModel,
                         controller: ConfiguratorController,
                         state: RemovePartState,
                         part: BasePart<*, *>,
                         location: PartInstance.PartLocation)
        {
            ModelLoader.loadTexture(
                location.firstTargetAsAnchor().targetFor3D(),
                state.originalConfig.instanceId(),
                location.parentId,
                false,
                PartRemovalRunnable(
                    model,
                    controller,
                    state,
                    part
                ),
                ReplacementErrorCallback(
                    model,
                    controller,
                    state,
                    part,
                    2)
            )
        }
    }
}
