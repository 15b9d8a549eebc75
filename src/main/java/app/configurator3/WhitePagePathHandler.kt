package app.configurator3

import app.math.vector.Vector22

/** The page outline drawn in the white page editor: the project's white page draft keeps it. */
class WhitePagePathHandler(private val controller: ConfiguratorController) : (List<Vector22>) -> Unit {
    override fun invoke(outline: List<Vector22>) {
        controller.mData.state.project.environment().whitePageDraft().setPoints(outline)
    }
}
