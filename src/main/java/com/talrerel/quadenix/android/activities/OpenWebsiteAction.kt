/*
 * Opens the web_link flavor string, either inside WebViewClassicActivity or in an external
 * browser, depending on a boolean resource.
 */
package com.talrerel.quadenix.android.activities

import com.talrerel.quadenix.android.acova.R
import app.data.row.DataLayerRegistry
import app.deeplink.getFlavorString
import coroutines.ExceptionUtils.openLink as openInBrowser
import analytics.PreferencesStore

internal class OpenWebsiteAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        // When this resource is true, the store-feedback decline count is first written with null.
        if (this.activity.resources.getBoolean(R.bool.store_feedback_decline_count_in_drawer_website)) {
            DataLayerRegistry.preferencesData.putInt(PreferencesStore.PreferenceKey.STORE_FEEDBACK_DECLINE_COUNT, null)
        }
        // Both branches open the same link. Only the in-app branch shows a title, and it opens as
        // a non-form page.
        if (this.activity.resources.getBoolean(R.bool.enable_drawer_website_webview)) {
            val title = this.activity.getFlavorString(R.string.website_in_menu)
            val url = this.activity.getFlavorString(R.string.web_link)
            WebViewClassicActivity.open(this.activity, url, title)
        } else {
            openInBrowser(this.activity, this.activity.getFlavorString(R.string.web_link))
        }
    }
}
