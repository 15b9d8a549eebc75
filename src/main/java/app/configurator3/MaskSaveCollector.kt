/*
 * Applies each emitted mask to the project's current base capture, saves the capture, hides the
 * projects panel and, while the controller is started, moves the view to the capture's associated
 * 3D mode. If there is no base capture, an IllegalStateException naming the environment type is
 * reported instead. Errors from these steps go to onError. onFinish runs after every emission,
 * whether it succeeded or failed.
 */
package app.configurator3

import app.configurator2.ConfiguratorSettings
import app.data.row.DataLayerRegistry
import app.results.model.EditorResult as MaskData
import app.configurator3.ConfiguratorController.ExceptionErrorCallback
import diagnostics2.ErrorReport
import app.compat.TaskFactory
import kotlinx.coroutines.flow.FlowCollector

class MaskSaveCollector(
    private val onError: ((Throwable) -> Unit)?,
    private val onFinish: (() -> Unit)?,
    private val controller: ConfiguratorController,
    private val settings: ConfiguratorSettings,
) : FlowCollector<MaskData> {
    override suspend fun emit(value: MaskData) {
        try {
            val capture =
                controller.projectController.projectState.project
                    .environment()
                    .currentBaseCapture()
            // A null capture means the current environment has no base capture to hold a mask, so
            // the error branch reports it.
            if (capture != null) {
                capture.mask().setMask(value.path, value.text)
                // The mask is set on the capture before saving, so the saved capture carries the
                // new path and label.
                DataLayerRegistry.environmentData.saveMask(capture)
                settings.setHiddenPanels(
                    ConfiguratorSettings.ConfiguratorPanel.PROJECTS,
                )
                // The mode is only changed while the controller is started. Otherwise the mask is
                // saved and the panel hidden without touching the view.
                if (controller.isStarted) {
                    val mode = capture.associated3dMode()
                    if (!controller.switchMode(mode)) {
                        // Back to the capture's 3D mode; a task is created only when the view is in
                        // it already. The mask name is passed only if the label is non-empty.
                        TaskFactory.createTask(
                            ExceptionErrorCallback(settings),
                            if (!value.text.isNullOrEmpty()) value.path else null,
                        )
                    }
                }
            } else {
                settings.report(
                    ErrorReport.writer
                        .withThrowable(
                            IllegalStateException(
                                "Cannot save the mask for this environment type : " +
                                    controller.projectController.projectState.project
                                        .environment()
                                        .type()
                                        .name,
                            ),
                        ).state,
                )
            }
        } catch (t: Throwable) {
            // Failures are absorbed here rather than rethrown, so one bad mask does not end
            // collection of later emissions.
            onError?.invoke(t)
        } finally {
            onFinish?.invoke()
        }
    }
}
