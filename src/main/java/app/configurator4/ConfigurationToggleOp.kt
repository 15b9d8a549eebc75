/*
 * Opens or closes the configuration toolbox according to enable. Opening collapses every
 * collapsible and closing expands them again. keepSelection decides whether loading is reset on
 * open. It also decides whether command objects with error handlers are built on either path.
 */
package app.configurator4

import app.configurator3.ConfiguratorController
import app.configurator3.SwitchErrorHandler
import app.commands.CommandPoiVisibility
import app.commands.CommandSimpleAction
import app.manipulation.ToolbarConfig

internal class ConfigurationToggleOp(
    private val presenter: ConfiguratorPresenter,
    private val enable: Boolean,
    private val keepSelection: Boolean,
    private val listener: ToolbarConfig?
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {
        // The flag is written first on both the open and close paths.
        presenter.toolboxOpen = enable
        // The single configuration is read before branching and is used only on the open path.
        val currentSelection = controller.projectController.projectState.getSingleConfiguration()

        when {
            enable -> {
                for (collapsible in controller.views.collapsibles) {
                    collapsible.setCollapsed(true)
                }

                when {
                    // setLoading(false, true) runs only when the selection is not kept.
                    !keepSelection -> presenter.setLoading(false, true)
                    else -> {
                    }
                }

                when (currentSelection) {
                    null -> { }
                    else -> {

                        when {
                            keepSelection -> {

                                val selection = currentSelection
                                // The command is built with argument 0 and aimed at the selected
                                // configuration's instance. It uses targetId -1, clearAll set and
                                // the toolbar listener as data. Its FailureHandler carries the
                                // presenter and keepSelection.
                                CommandPoiVisibility(0).apply {
                                    selectionId = selection.instanceId()
                                    targetId = -1L
                                    data = listener
                                    clearAll = true
                                    onError = FailureHandler(
                                        presenter,
                                        keepSelection,
                                        0
                                    )
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
            else -> {
                when {
                    keepSelection -> {

                        // On close with keepSelection, a CommandSimpleAction(1) gets
                        // SwitchErrorHandler.instance3 as its error handler.
                        CommandSimpleAction(
                            1
                        ).onError = SwitchErrorHandler.instance3
                    }
                    else -> {
                    }
                }
                when {
                    // The toolbox is reset only when the configuration toolbox is the one showing.
                    // Any other open toolbox stays open.
                    presenter.currentToolbox == ConfiguratorView.Toolbox.CONFIGURATION -> {

                        presenter.openToolbox(ConfiguratorView.Toolbox.NO_TOOLBOX)
                    }
                    else -> {
                    }
                }

                for (collapsible in controller.views.collapsibles) {
                    collapsible.setCollapsed(false)
                }
            }
        }
    }
}
