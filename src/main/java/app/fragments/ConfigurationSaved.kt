/*
 * A callback taking a final Configuration and handing it unchanged to the controller's
 * loadConfiguration method.
 */
package app.fragments

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

internal class ConfigurationSaved(private val handler: CatalogControllerImpl) : (Configuration) -> Unit {
    override fun invoke(finalConfiguration: Configuration) {
        handler.loadConfiguration(finalConfiguration)
    }
}
