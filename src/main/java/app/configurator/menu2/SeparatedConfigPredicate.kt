package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * Same check as SeparatedConfigCheck: returns ModelConfiguration's in-app separated-config flag,
 * ignoring the given Resources.
 */
object SeparatedConfigPredicate : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    }
}
