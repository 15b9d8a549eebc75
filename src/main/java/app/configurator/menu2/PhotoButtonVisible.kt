/*
 * Shows the plain photo button only when the photo-button resource is true and the photo-is-share
 * resource is false.
 */
package app.configurator.menu2

import android.content.res.Resources
import com.talrerel.quadenix.android.acova.R

object PhotoButtonVisible : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        return ButtonLayoutAnimator.readBool(resources, R.bool.configurator_button_photo) &&
            false == ButtonLayoutAnimator.readBool(resources, R.bool.configurator_button_photo_is_share)
    }
}
