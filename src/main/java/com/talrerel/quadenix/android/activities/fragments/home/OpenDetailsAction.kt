/*
 * Click callback that passes the stored url as text, with the clicked view's context, to
 * EmailSender.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.view.View
import app.deeplink.EmailSender

class OpenDetailsAction(
    private val url: String
) : Function1<View, Unit> {
    public override fun invoke(view: View) {
        EmailSender.sendEmail(
            view.context, text = url
        )
    }
}
