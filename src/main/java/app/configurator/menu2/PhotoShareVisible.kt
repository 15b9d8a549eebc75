/*
 * Decides whether the photo-as-share button shows for the placement chosen by visible; always
 * false unless the photo-is-share resource is set.
 */
package app.configurator.menu2

import android.content.Context
import android.content.res.Resources
import app.deeplink.ShareLinkFactory
import com.talrerel.quadenix.android.acova.R

class PhotoShareVisible(private val context: Context, private val visible: Boolean) : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        if (false == ButtonLayoutAnimator.readBool(resources, R.bool.configurator_button_photo_is_share)) {
            return false
        }
        // When photo-as-share replaces direct send, share-link availability picks the instance:
        // available passes visible true, unavailable passes visible false; otherwise the in-more
        // resource must equal visible.
        return if (ButtonLayoutAnimator.readContextBool(context, R.bool.configurator_button_photo_as_share_replaces_direct_send)) {
            if (ShareLinkFactory.isAvailable(context)) {
                this.visible
            } else !this.visible
        } else ButtonLayoutAnimator.readBool(resources, R.bool.configurator_menu_photo_as_share_in_more) == this.visible
    }
}
