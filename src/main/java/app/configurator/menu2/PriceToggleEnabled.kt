package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.android.acova.R

/**
 * Returns the enable-configurator-price-toggle boolean resource as read through
 * ButtonLayoutAnimator.readBool.
 */
object PriceToggleEnabled : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ButtonLayoutAnimator.readBool(res, R.bool.enable_configurator_price_toggle)
    }
}
