/*
 * Builds a new SerialRegistry on each call, for AppBootstrap's service locator.
 */
package app.bootstrap

import registry.SerialRegistry

internal object ProviderFactory : Function0<SerialRegistry> {
  override fun invoke(): SerialRegistry {
    return SerialRegistry()
  }
}
