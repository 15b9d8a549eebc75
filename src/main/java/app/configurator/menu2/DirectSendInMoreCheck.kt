/*
 * True only when ShareLinkFactory reports share links available for the context and the
 * direct-send-in-more resource equals expectedValue, so instances built with true and false never
 * both pass.
 */
package app.configurator.menu2

import android.content.Context
import android.content.res.Resources
import app.deeplink.ShareLinkFactory
import com.talrerel.quadenix.android.acova.R

class DirectSendInMoreCheck(private val context: Context, private val expectedValue: Boolean) :
    Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        return ShareLinkFactory.isAvailable(context) &&
            ButtonLayoutAnimator.readBool(resources, R.bool.configurator_menu_direct_send_in_more) == expectedValue
    }
}
