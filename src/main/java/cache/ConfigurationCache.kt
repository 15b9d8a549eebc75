package cache

import app.network.LruCache
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * The configurations edited in the configurator, by instance id, as they stand after their last
 * part change (up to 50). A configuration put again replaces its earlier state.
 */
class ConfigurationCache private constructor() {
    private val configurations = LruCache<Long, Configuration>(50)

    fun put(configuration: Configuration) {
        configurations.put(configuration.instanceId(), configuration)
    }

    companion object {
        private val instance = ConfigurationCache()

        @JvmStatic
        fun get(): ConfigurationCache = instance
    }
}
