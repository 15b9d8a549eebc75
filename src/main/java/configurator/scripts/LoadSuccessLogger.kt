/*
 * After a successful load, prints the owner's item description and takes a screenshot, but only
 * while the owner's script is active.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController

internal class LoadSuccessLogger(private val owner: ConfiguratorScriptsImpl) : (ConfiguratorController) -> Unit {
	override fun invoke(controller: ConfiguratorController) {
		if (this.owner.isScriptActive) {
			println("TalrerelScripts : Successful load for${this.owner.describeItem()}")
			this.owner.takeScreenshot(controller)
		}
	}
}
