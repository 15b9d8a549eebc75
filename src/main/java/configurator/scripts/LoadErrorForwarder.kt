/*
 * Turns a load error into a controller operation by having the owner run LoadErrorHandler with
 * that error.
 */
package configurator.scripts

import scripts.ConfiguratorScriptsImpl

internal class LoadErrorForwarder(private val owner: ConfiguratorScriptsImpl) : (Throwable) -> Unit {
	override fun invoke(error: Throwable) {
		this
			.owner
			.runControllerOp(
				LoadErrorHandler(this.owner, error)
			)
	}
}
