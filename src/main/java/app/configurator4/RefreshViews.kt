/*
 * Stateless callback that asks every configuration view of the controller to show its top banner.
 */
package app.configurator4

import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal object RefreshViews : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        for (view in configurator.views.configurationViews) {
            view.showTopBanner()
        }
    }
}
