package app.configurator3

import app.chart.SeriesData
import app.configuration.ArPresenter

/**
 * A touch on the page in the white page editor: the editor's help goes on to its second step, which
 * the screens show (its validate button).
 */
class WhitePageClickHandler(private val controller: ConfiguratorController) : (SeriesData) -> Unit {
    override fun invoke(outline: SeriesData) {
        controller.projectController.setUserContextState(ArPresenter.ArState.WHITE_PAGE_EDITION_STEP2, false)
        for (view in controller.views.configurationViews) view.showSuccess()
    }
}
