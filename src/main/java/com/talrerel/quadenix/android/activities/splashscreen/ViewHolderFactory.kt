/*
 * Exposes the SplashScreenViewHolder constructor as a function, invoked with the root view when
 * the activity attaches its holder.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder

object ViewHolderFactory : Function1<View, SplashScreenViewHolder> by(::SplashScreenViewHolder)
