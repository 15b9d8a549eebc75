/*
 * Resets each configuration view of the controller captured at construction and takes no argument
 * at call time.
 */
package app.configurator4

import app.configurator3.ConfiguratorController

internal class ResetOp(
    private val context: ConfiguratorController
) : () -> Unit {

    override fun invoke() {

        for (view in context.views.configurationViews) {
            view.reset()
        }
    }
}
