/*
 * When enabled, closes the current toolbox. It reopens project edition only if that toolbox was
 * open and the project is saved for the user. Whether enabled or not, it then refreshes the
 * PROJECT and MULTISELECTION buttons on each view.
 */
package app.configurator4

import app.configurator2.AppController
import app.configurator3.ConfiguratorController

internal class ProjectSelectionOp(
    private val enabled: Boolean,
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {

        if (enabled) {
            // Captured before openToolbox changes it, so the check below sees the toolbox that was
            // open before.
            val currentToolbox = presenter.currentToolbox

            presenter.openToolbox(ConfiguratorView.Toolbox.NO_TOOLBOX)

            when {
                currentToolbox == ConfiguratorView.Toolbox.PROJECT_EDITION && AppController.get().data().projectState.project.isSavedForUser -> {
                    presenter.openToolbox(ConfiguratorView.Toolbox.PROJECT_EDITION)
                }
                else -> {
                }
            }
        }

        for (view in controller.views.configurationViews) {
            view.updateButtons(
                listOf(
                    ConfiguratorView.PanelSection.PROJECT,
                    ConfiguratorView.PanelSection.MULTISELECTION
                )
            )
            // Called once per view inside the loop, so it is skipped when there are no views.
            presenter.setAutoApplyFlag()
        }
    }
}
