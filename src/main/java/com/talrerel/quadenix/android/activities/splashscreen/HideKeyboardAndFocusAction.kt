/*
 * Click listener that hides the soft keyboard for the clicked view, then passes
 * FocusFirstFieldAction to the activity's viewHolderBinder.withView.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View

import app.deeplink.ViewStyleHelper

internal class HideKeyboardAndFocusAction(private val activity: SplashScreenActivity) : (View) -> Unit {
    override fun invoke(v: View) {
        ViewStyleHelper.hideKeyboard(v)
        activity.viewHolderBinder.withView(FocusFirstFieldAction)
    }
}
