/*
 * True only when the current data layer's isMultimeubleEnabled() and ModelConfiguration's
 * multi-selection flag are both set; the Resources argument is ignored.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

object MultiSelectionEnabled : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return DataLayerRegistry.current().isMultimeubleEnabled() && ModelConfiguration.isMultiSelectionEnabled
    }
}
