/*
 * Callback that passes each error it receives to the owner's logError.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl

internal class ErrorLogger(private val owner: ConfiguratorScriptsImpl) : (Throwable) -> Unit {
	override fun invoke(error: Throwable) {
		this.owner.logError(error)
	}
}
