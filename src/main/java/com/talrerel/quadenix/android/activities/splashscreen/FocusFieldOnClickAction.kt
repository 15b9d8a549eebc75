/*
 * Click listener passing RequestFocusAction to the activity's viewHolderBinder.withView, which
 * targets the password field.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View

internal class FocusFieldOnClickAction(private val activity: SplashScreenActivity) : (View) -> Unit {
    override fun invoke(v: View) { activity.viewHolderBinder.withView(RequestFocusAction) }
}
