/*
 * Closes toolboxes through the presenter's closeToolboxExcept and returns its result. The
 * configuration toolbox is kept only when closeAll is false and the single configuration uses
 * points of information.
 */
package app.configurator4

import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController
import app.configurator4.ConfiguratorView.Toolbox

internal class OpenConfigurationPoi(private val closeAll: Boolean, private val controller: ConfiguratorPresenter) :
    Lambda<Any?>(1), (ConfiguratorController) -> Any? {
    override fun invoke(configurator: ConfiguratorController): Any? {
        // With closeAll true, the keep list is empty and both flags are passed as true. Otherwise
        // CONFIGURATION is kept only when isUsingPOIs(true) holds, and no single configuration
        // gives an empty list.
        val toolboxToOpen: Array<Toolbox> =
            if (closeAll) emptyArray() else {
                val policed = configurator.projectController.projectState
                    .getSingleConfiguration()
                if (policed != null && policed.isUsingPOIs(true)) arrayOf(
                    Toolbox.CONFIGURATION
                ) else emptyArray()
            }
        return controller.closeToolboxExcept(
            closeAll,
            closeAll,
            *toolboxToOpen
        )
    }
}
