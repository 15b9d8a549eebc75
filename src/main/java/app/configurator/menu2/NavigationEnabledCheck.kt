/*
 * Returns ModelConfiguration's configurator navigation flag, ignoring the Resources argument; same
 * result as NavigationEnabledPredicate.
 */
package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object NavigationEnabledCheck : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ModelConfiguration.isConfiguratorNavigationEnabled
    }
}
