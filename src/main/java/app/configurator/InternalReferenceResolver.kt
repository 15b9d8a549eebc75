/*
 * Picks a module manager's internal reference: for an Accessory root, the nameFallback result, or
 * the accessory's own reference when that is null; for any other root, the configuration
 * furniture's reference.
 */
package app.configurator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ModuleManager
import com.talrerel.quadenix.core.model.objects.server.Accessory

class InternalReferenceResolver(
        private val nameFallback: (Accessory) -> String?,
        private val configuration: Configuration,
) : (ModuleManager) -> String {
    override fun invoke(moduleManager: ModuleManager): String =
            moduleManager.moduleRootModifiable().let {
                when (it) {
                    is Accessory -> nameFallback(it) ?: it.internalReference()
                    else -> configuration.furniture().internalReference()
                }
            }
}
