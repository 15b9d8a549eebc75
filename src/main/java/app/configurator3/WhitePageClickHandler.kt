package app.configurator3

import app.configuration.ArPresenter
import app.ui.presenters.OverlaySelection

/** A touch on the page in the white page editor: the editor's help goes on to its second step. */
class WhitePageClickHandler(private val controller: ConfiguratorController) : (OverlaySelection) -> Unit {
    override fun invoke(selection: OverlaySelection) {
        controller.projectController.setUserContextState(ArPresenter.ArState.WHITE_PAGE_EDITION_STEP2, false)
    }
}
