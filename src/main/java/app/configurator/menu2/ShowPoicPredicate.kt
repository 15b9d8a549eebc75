package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry

/**
 * Returns the current data layer's showPoic() result, ignoring the Resources argument.
 */
object ShowPoicPredicate : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return DataLayerRegistry.current().showPoic()
    }
}
