/*
 * Controller operation that reports the error captured at construction to the owner, together with
 * the controller it runs on.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController

internal class LoadErrorHandler(private val owner: ConfiguratorScriptsImpl, private val error: Throwable) : (ConfiguratorController) -> Unit {
	override fun invoke(controller: ConfiguratorController) {
		this.owner.reportError(controller, this.error)
	}
}
