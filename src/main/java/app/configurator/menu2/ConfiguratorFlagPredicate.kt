/*
 * Resource predicate that ignores its argument and returns the current data layer's
 * isMultimeubleEnabled() flag.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry

object ConfiguratorFlagPredicate : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return DataLayerRegistry.current().isMultimeubleEnabled()
    }
}
