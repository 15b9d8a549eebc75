/*
 * Holder action that requests focus on the root view; HideKeyboardAndFocusAction hands it to
 * withView.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder

internal object FocusFirstFieldAction : (SplashScreenViewHolder) -> Unit {
    override fun invoke(holder: SplashScreenViewHolder) { holder.root.requestFocus() }
}
