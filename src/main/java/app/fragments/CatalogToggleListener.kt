/*
 * A switch listener that writes its checked state, passed as the parameter named unused, to the
 * catalog's default-currency key.
 */
package app.fragments

import android.widget.CompoundButton
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.settings.AppParameters

class CatalogToggleListener(private val host: SettingsController, private val catalog: Catalog) :
    (CompoundButton, Boolean) -> Unit {
    override fun invoke(v: CompoundButton, unused: Boolean) {
        // Unlike CatalogCheckedListener, this leaves the model cache alone; host.activity must be
        // non-null.
        AppParameters.setBooleanParameter(host.activity!!, AppParameters.getDefaultCurrencyKey(catalog), unused)
    }
}
