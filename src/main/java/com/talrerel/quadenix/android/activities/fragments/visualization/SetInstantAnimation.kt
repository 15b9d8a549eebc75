/*
 * Hides the screenshot overlay instantly; unlike AnimateAndResetFlag, it leaves the pending flag
 * untouched.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen
import app.deeplink.AnimationMode
import kotlin.jvm.internal.Lambda

internal object SetInstantAnimation : Lambda<Unit>(1), Function1<ArScreen, Unit> {
    override fun invoke(arScreen: ArScreen) = arScreen.animateScreenshotOut(AnimationMode.INSTANT)
}
