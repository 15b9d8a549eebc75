/*
 * Reads the configurator menu borders boolean from the layout's resources on every call.
 */
package app.animations

import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

class BordersEnabledSupplier(private val layout: TalrerelButtonLayout) : () -> Boolean {

    override fun invoke(): Boolean {
        return layout.resources.getBoolean(R.bool.configurator_menu_borders)
    }

}
