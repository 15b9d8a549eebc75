package app.configurator3

import app.configurator2.ConfiguratorSettings
import app.data.row.DataLayerRegistry
import app.mask.MaskData
import diagnostics2.ErrorReport
import app.compat.TaskFactory
import kotlinx.coroutines.flow.FlowCollector

/**
 * Saves each emitted mask against the current base capture. Failures go to onError, and onFinish
 * runs after every value, whether it succeeded or failed.
 */
class MaskSaveCollector(
    private val onError: ((Throwable) -> Unit)?,
    private val onFinish: (() -> Unit)?,
    private val controller: ConfiguratorController,
    private val settings: ConfiguratorSettings,
) : FlowCollector<MaskData> {
    override suspend fun emit(value: MaskData) {
        try {
            val capture =
                controller.model.session.scene
                    .environment()
                    .currentBaseCapture()
            // A null capture means this environment type cannot hold a mask. That case is reported
            // through settings, so onError is not called.
            if (capture != null) {
                DataLayerRegistry.environmentData.save(capture, value)
                settings.setHiddenPanels(
                    ConfiguratorSettings.ConfiguratorPanel.PROJECTS,
                )
                if (controller.maskSaveEnabled) {
                    val mode = capture.associated3dMode()
                    if (!controller.supportsMode(mode)) {
                        // A task is created only when the capture's 3D mode is unsupported. The
                        // mask name is passed only if the label is non-empty.
                        TaskFactory.createTask(
                            ExceptionErrorCallback(settings),
                            if (!value.label.isNullOrEmpty()) value.maskName else null,
                        )
                    }
                }
            } else {
                settings.reportError(
                    ErrorReport.writer
                        .withThrowable(
                            IllegalStateException(
                                "Cannot save the mask for this environment type : " +
                                    controller.model.session.scene
                                        .environment()
                                        .type()
                                        .name,
                            ),
                        ).state,
                )
            }
        } catch (t: Throwable) {
            // Failures are handed to onError and not rethrown, so later values are still
            // collected.
            onError?.invoke(t)
        } finally {
            onFinish?.invoke()
        }
    }
}
