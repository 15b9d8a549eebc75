/*
 * Holder action that requests focus on the password field; FocusFieldOnClickAction passes it to
 * viewHolderBinder.withView.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder

internal object RequestFocusAction : (SplashScreenViewHolder) -> Unit {
  override fun invoke(holder: SplashScreenViewHolder) { holder.passwordField.requestFocus() }
}
