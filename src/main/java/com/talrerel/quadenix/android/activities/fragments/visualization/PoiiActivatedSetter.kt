/*
 * Sets the activated state of the POII button both on its key and on its view, if the screen has
 * one.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.configurator.menu2.ButtonLayoutAnimator
import app.visualization.ar.ArScreen as VisualizationFragment

class PoiiActivatedSetter : Function1<VisualizationFragment, Unit> {
    private val activated: Boolean

    constructor(activated: Boolean) {
        this.activated = activated
    }

    override fun invoke(screen: VisualizationFragment) {
        val buttonKey: ButtonLayoutAnimator.ButtonKey = ButtonLayoutAnimator.ButtonKey.POII
        // The key's own flag is set even when the screen has no view for it; any view present is
        // then updated to match.
        buttonKey.setIsActivated(this.activated)
        val view = screen.buttonView(buttonKey)
        if (view != null) {
            view.setActivated(this.activated)
        }
    }
}
