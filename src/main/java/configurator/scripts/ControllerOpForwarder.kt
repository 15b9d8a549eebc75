/*
 * Callback that passes the controller it is given straight on to the owner's
 * processNextConfiguration.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController

internal class ControllerOpForwarder(private val owner: ConfiguratorScriptsImpl) : (ConfiguratorController) -> Unit {
	override fun invoke(controller: ConfiguratorController) {
		return this
			.owner
			.processNextConfiguration(controller)
	}
}
