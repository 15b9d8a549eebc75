package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * Returns ModelConfiguration's in-app separated-config flag for the configurator; the Resources
 * argument is not read.
 */
object SeparatedConfigCheck : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    }
}
