/*
 * Shows or hides the capture-creation button on the screen, as a function of the screen and a
 * fragment manager.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.configurator.menu2.ButtonLayoutAnimator
import app.visualization.ar.ArScreen as VisualizationFragment

class CaptureVisibilitySetter : Function2<VisualizationFragment, FragmentManager, Unit> {
    private val visible: Boolean

    constructor(visible: Boolean) {
        this.visible = visible
    }

    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val buttonKey: ButtonLayoutAnimator.ButtonKey =
            ButtonLayoutAnimator.ButtonKey.PROJECT_CREATE_CAPTURE
        // The visibility changes only when the screen has a view for this key, so a layout without
        // the button is left as it is.
        if (screen.buttonView(buttonKey) != null) {
            screen.setButtonVisible(buttonKey, this.visible)
        }
    }
}
