/*
 * Opens a received Configuration through ConfiguratorOpener as a clean load, passing the registry
 * and error callback along.
 */
package app.deeplink

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.caldaro.ProjectEditState
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry

class LoadConfigAction(
    private val repository: DisposableRegistry,
    private val onError: (t: Throwable) -> Unit
) : (Configuration) -> Unit {
  override fun invoke(config: Configuration) {
    ConfiguratorOpener.openConfiguration(
        repository, config, ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG, onError)
  }
}
