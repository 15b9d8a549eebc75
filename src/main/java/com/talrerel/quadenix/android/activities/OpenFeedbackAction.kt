/*
 * Opens the feedback page in WebViewClassicActivity, using flavor strings for the title and for
 * the URL.
 */
package com.talrerel.quadenix.android.activities

import com.talrerel.quadenix.android.acova.R
import app.deeplink.PlaceholderFiller
import app.deeplink.getFlavorString

internal class OpenFeedbackAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        val title = this.activity.getFlavorString(R.string.your_feedback)
        // Placeholders in the configured URL are filled before the page is opened.
        val url = PlaceholderFiller.fillPlaceholders(this.activity.getFlavorString(R.string.drawer_your_feedback_url))
        // Passing true marks the page as a form, so the web activity selects the YOUR_FEEDBACK
        // menu item.
        WebViewClassicActivity.open(this.activity, url, title, true)
    }
}
