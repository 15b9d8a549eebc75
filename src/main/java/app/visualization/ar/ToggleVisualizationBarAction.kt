/*
 * Shows the toolbox exactly when the chooser state's user tutorial is displayed and hides it
 * otherwise, then has the fragment refresh toolbox visibility; the screen argument is not read.
 */
package app.visualization.ar

import app.configurator2.AppController
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class ToggleVisualizationBarAction(private val fragment: VisualizationMainFragment): (ArScreen) -> Unit {
    override fun invoke(screen: ArScreen) {
        if (AppController.getChooserState().data().userTutorialState.isDisplayed) {
            fragment.setToolboxDisplayed(true)
        } else {
            fragment.setToolboxDisplayed(false)
        }
        fragment.updateToolboxVisibility()
    }
}
