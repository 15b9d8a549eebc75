/*
 * Records newly loaded parts and starts downloading their data. Each incoming part is logged and
 * stored as displayed in the working configuration. A part not yet tracked is announced and added
 * to the shared tracked set. The download then covers the whole tracked set, not just the incoming
 * list. `CacheProgressListener` relays its progress into the project's loading items.
 */
package app.configuration

import app.caldaro.ProjectController
import app.configurator.Downloader2
import app.configurator.PreparedDataHandler
import app.configurator3.ConfiguratorController
import app.scene5.AddPartState
import com.talrerel.quadenix.core.model.objects.server.BasePart
import diagnostics2.ErrorReport
import diagnostics2.PartsStateLogger
import io.reactivex.rxjava3.core.Single as Observable2

/**
 * Op to store parts and load their data.
 */
internal class StoreAndLoadPartsAction(
    private val controller: ConfiguratorController,
    private val parts: MutableSet<BasePart<*, *>>,
    private val state: AddPartState,
    private val part: BasePart<*, *>?,
    private val controller2: ConfiguratorModel) : (List<BasePart<*, *>>) -> Observable2<*>
{
    /**
     * The parameter `parts` shadows the field, and `this.parts` is the tracked set.
     */
    override fun invoke(parts: List<BasePart<*, *>>): Observable2<*>
    {
        ErrorReport.getWriter().send(
            PartsStateLogger(parts, controller.projectController.projectState))
        for (part: BasePart<*, *> in parts)
        {
            // Example: with tracked {A} and incoming [A, B], only B is announced and added. Both
            // are stored as displayed, and the download covers {A, B}.
            if (!this.parts.contains(part))
            {
                controller.projectController.onPartAction(
                    ProjectController.PartAction.WILL_LOAD_FROM_CACHE,
                    state.originalConfig,
                    part,
                    state.chooserItem)
                this.parts.add(part)
            }
            state.workingConfig.storeDisplayedPart(part, true)
        }
        // With no main part the load counts as a new element. The element-added event fires once
        // per call.
        if (this.part == null)
        {
            controller.projectController.onElementAction(
                ProjectController.PartAction.ADDED,
                state.originalConfig,
                state.chooserItem)
        }
        controller2.state = ConfiguratorModel.LoadState.LOADING_PART_DATA
        val tracker = Downloader2.ProgressTracker(
            CacheProgressListener(controller, state)
        )
        return ConfiguratorModel.prepareDownload(controller2, this.parts.toList(), state.workingConfig)
            .flatMap { PreparedDataHandler(tracker)(it as app.util.Pair2<List<BasePart<*, *>>, app.scene5.SceneContent>) }
    }
}
