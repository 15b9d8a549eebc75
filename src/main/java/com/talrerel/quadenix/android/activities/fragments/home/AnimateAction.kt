/*
 * Hides the home fragment's popup with animation, as a reusable function taking its views.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import app.deeplink.AnimationMode
import app.ui.click2.HomeFragmentViews

object AnimateAction : Function1<HomeFragmentViews, Unit> {
    override fun invoke(views: HomeFragmentViews) {
        views.fragmentPopup.hidePopup(AnimationMode.ANIMATE)
    }
}
