/*
 * A switch listener that stores the switch state as the catalog's price-display flag and then
 * clears the model cache.
 */
package app.fragments

import android.widget.CompoundButton
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.settings.AppParameters

class CatalogCheckedListener(private val host: SettingsController, private val catalog: Catalog) :
    (CompoundButton, Boolean) -> Unit {
    override fun invoke(v: CompoundButton, unused: Boolean) {
        // The parameter named unused is the new checked state, and it is the value stored;
        // host.activity must be non-null.
        AppParameters.setBooleanParameter(host.activity!!, AppParameters.getPriceDisplayKey(catalog), unused)
        Model.instance().clearCache()
    }
}
