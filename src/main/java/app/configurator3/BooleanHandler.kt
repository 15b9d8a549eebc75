/*
 * Opens or closes the presenter's toolbox with the given flag, always passing false as the second
 * argument.
 */
package app.configurator3

class BooleanHandler(private val controller: ConfiguratorController) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        controller.presenter.setToolboxOpen(it, false)
    }
}
