/*
 * Shows the reset button only when the reset-is-main resource equals expectedMain and the
 * reset-button resource is true.
 */
package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.android.acova.R

class ResetButtonVisible(private val expectedMain: Boolean) : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        return ButtonLayoutAnimator.readBool(res, R.bool.configurator_button_reset_is_main) == this.expectedMain &&
            ButtonLayoutAnimator.readBool(res, R.bool.configurator_button_reset)
    }
}
