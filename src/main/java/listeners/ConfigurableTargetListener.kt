/*
 * Callback contract receiving the configurable target that was clicked.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget

interface ConfigurableTargetListener {
    fun onTargetClicked(target: ConfigurableTarget)
}
