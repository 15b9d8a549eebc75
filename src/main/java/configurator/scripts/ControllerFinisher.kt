/*
 * Ends a script on a controller: it clears the owner's script type with null, then shows the
 * owner's result.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController

internal class ControllerFinisher(private val owner: ConfiguratorScriptsImpl) : (ConfiguratorController) -> Unit {
	override fun invoke(controller: ConfiguratorController) {
		this.owner.setScriptType(controller, null)
		controller.showResult(this.owner)
	}
}
