package app.configurator3

import app.camera.CameraPoseData
import app.commands.CommandSetPageSize
import app.configurator4.ConfiguratorPresenter
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import controllers.utils.toLineStyle
import model.TextContent
import scene.SceneState

/**
 * Shows the overlay of a screenshot: the engine's screenshot scene takes the overlay text, the
 * camera pose and the style of the dimensions, and turns on.
 */
internal class ShowDimensionsOp(
    private val presenter: ConfiguratorPresenter,
    private val pose: CameraPoseData,
    private val dimensionMode: DimensionDisplayMode,
) : (TextContent) -> Unit {
    override fun invoke(content: TextContent) {
        presenter.runControllerOp {
            CommandSetPageSize(1).payload =
                SceneState(content, SceneState.SceneMode.CUSTOM, pose, dimensionMode.toLineStyle())
        }
    }
}
