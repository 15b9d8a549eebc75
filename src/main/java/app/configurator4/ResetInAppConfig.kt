/*
 * Ignores the controller argument and only asks the presenter to close toolboxes in response to an
 * event.
 */
package app.configurator4

import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class ResetInAppConfig(
    private val controller: ConfiguratorPresenter,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        controller.closeToolboxOnEvent()
    }
}
