/*
 * Callback contract receiving the configuration that a user chose.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

interface ConfigurationListener2 {
    fun onConfigurationChosen(configuration: Configuration)
}
