/*
 * Turns a touched configuration point into presenter state. A null snapshot means nothing was hit.
 * In that case it clears poiOpenPending, then shows prices if a configuration is pending, or else
 * closes the toolbox. A snapshot equal to the current configuration's point does nothing. Any
 * other snapshot builds an InAppConfiguration rooted at the touched point and applies it through
 * the presenter.
 */
package app.configurator4

import app.configurator3.ConfiguratorController
import touch.ObjectTouchHandler

internal class ConfigPointSelectOp(
    private val configPointData: ObjectTouchHandler.TouchSnapshot?,
    private val presenter: ConfiguratorPresenter
) : (ConfiguratorController) -> Unit {

    override fun invoke(controller: ConfiguratorController) {
        val info = configPointData
        when {
            info == null -> {

                presenter.poiOpenPending = false
                when {
                    presenter.pendingConfiguration != null -> {

                        for (view in controller.views.configurationViews) {
                            view.showPrice()
                        }
                    }
                    else -> {

                        presenter.closeToolboxExcept(true, false)
                    }
                }
            }
            // If there is no current configuration or point info, the let yields null, which is
            // not true. The touched point then goes to the else branch.
            presenter.currentConfiguration?.configPointInfo?.let { current ->
                InAppConfiguration.ConfigPointInfo.fromConfigPoint(info) == current
            } == true -> {
                // The touched config point is already the current one
            }
            else -> {
                // These defaults are kept when the root configuration is not found or
                // isUsingPOIs(true) is false.
                var usePoi = false
                var target = InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT
                val configuration = controller.projectController.projectState.findConfiguration(info.rootId)
                if (configuration != null && configuration.isUsingPOIs(true)) {
                    val currentToolbox = presenter.currentToolbox
                    when {
                        // On a POI-using configuration, a touch is ignored unless the
                        // configuration toolbox is open and the pending configuration is this same
                        // instance. Either mismatch returns before anything is applied.
                        currentToolbox != ConfiguratorView.Toolbox.CONFIGURATION -> {
                            return
                        }
                        presenter.pendingConfiguration?.instanceId != configuration.instanceId() -> {
                            return
                        }
                        else -> {
                            // The target is narrowed from the pending target's flags. Without
                            // shades it becomes accessories only. Otherwise, without accessories
                            // it becomes shades only. If both flags are false, the shades check
                            // runs first, so accessories is chosen. If there is no pending target,
                            // TARGET_CONFIG_POINT stays.
                            presenter.pendingConfiguration?.target?.also { configTarget ->
                                when {
                                    !configTarget.includeShades -> {
                                        target = InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES
                                    }
                                    !configTarget.includeAccessories -> {
                                        target = InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_SHADES
                                    }
                                }
                            }
                            usePoi = true
                        }
                    }
                }

                // The touched root is the only listed id. The second argument is true here, while
                // ConfigurationSelectOp passes false.
                presenter.applyConfigurationState(
                    InAppConfiguration(
                        target,
                        info.rootId,
                        listOf(info.rootId),
                        usePoi,
                        InAppConfiguration.ConfigPointInfo.fromConfigPoint(info)
                    ),
                    true
                )
            }
        }
    }
}
