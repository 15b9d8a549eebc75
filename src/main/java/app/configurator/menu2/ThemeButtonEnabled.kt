/*
 * Returns ModelConfiguration's theme-button flag, whatever Resources are passed in.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object ThemeButtonEnabled : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        DataLayerRegistry.current()
        return ModelConfiguration.isThemeButtonEnabled
    }
}
