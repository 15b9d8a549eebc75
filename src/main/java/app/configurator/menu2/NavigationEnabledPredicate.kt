/*
 * Internal predicate returning ModelConfiguration's configurator navigation flag regardless of the
 * Resources it is given.
 */
package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

internal object NavigationEnabledPredicate : Function1<Resources, Boolean> {
  override fun invoke(res: Resources): Boolean {
    return ModelConfiguration.isConfiguratorNavigationEnabled
  }
}
