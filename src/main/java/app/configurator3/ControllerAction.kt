/*
 * Turns a controller action into a plain callback that runs it with the holder's controller as it
 * stands when invoked.
 */
package app.configurator3

internal class ControllerAction(
    val holder: ControllerHolder,
    val action: (ConfiguratorController) -> Unit
) : () -> Unit {
    override fun invoke() {
        holder.runWithController(action)
    }
}
