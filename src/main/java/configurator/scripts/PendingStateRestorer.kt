/*
 * Resets the owner's state, marks it initialized, then shows and clears any pending script. It
 * returns that pending script, or null when none was waiting.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl
import app.configurator3.ConfiguratorController

internal class PendingStateRestorer(private val owner: ConfiguratorScriptsImpl) : (ConfiguratorController) -> String? {
	override fun invoke(controller: ConfiguratorController): String? {
		return this.owner.resetState().let {
			this.owner.initialized = true

			var pendingScript = this.owner.pendingScript
			if (pendingScript != null) {
				this.owner.pendingScript = null
				this.owner.showMessage(pendingScript)
			}
			pendingScript
		}
	}
}
