/*
 * Checks whether the dimensions button belongs in the requested slot: false unless the
 * dimensions-is-main resource equals expectedMain, then true in screenshot-generator mode or when
 * the current data layer's version has displayPoii set.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

class DimensionsMainCheck(private val expectedMain: Boolean) : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        if (ButtonLayoutAnimator.readBool(resources, R.bool.configurator_button_dimensions_is_main) != this.expectedMain) {
            return false
        }
        val dataLayer = DataLayerRegistry.current()
        return true == ModelConfiguration.isScreenshotGenerator || dataLayer.getVersion().displayPoii
    }
}
