package app.configurator3

import app.configurator2.ConfiguratorSettings
import app.data.row.DataLayerRegistry
import app.flooring.PlacedItemTransform
import capture.CaptureSavingModes
import diagnostics2.ErrorReport

/**
 * Keeps the camera that the verticality editor made upright: the current capture takes its
 * position, direction and up, these are saved, and the configurator goes back to the capture's mode.
 */
class VerticalityResultHandler(
    private val controller: ConfiguratorController,
    private val settings: ConfiguratorSettings,
) : (PlacedItemTransform) -> Unit {
    override fun invoke(result: PlacedItemTransform) {
        val environment = controller.mData.state.project.environment()
        val capture = environment.currentBaseCapture()
        if (capture == null) {
            settings.report(
                ErrorReport.forError(
                    IllegalStateException("Cannot save the verticality for this environment type : " + environment.type().name),
                ).value,
            )
            return
        }
        // The editor's result is a camera: position, direction (rotation) and up (scale).
        capture.setCameraPosition(result.position)
        capture.setCameraDirection(result.rotation)
        capture.setCameraUp(result.scale)
        DataLayerRegistry.environmentData.save(capture, CaptureSavingModes.SavingMode.VERTICALITY)
        controller.switchMode(capture.associated3dMode())
    }
}
