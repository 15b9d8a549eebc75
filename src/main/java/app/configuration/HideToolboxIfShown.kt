/*
 * Hides the tutorial when it is displayed and returns true, otherwise it returns false and changes
 * nothing.
 */
package app.configuration

import app.configurator3.ConfiguratorController

internal object HideToolboxIfShown : (ConfiguratorController) -> Boolean {
    override operator fun invoke(p: ConfiguratorController): Boolean {
        return if (p.projectController.userTutorialState.isDisplayed) {
            p.projectController.updateUserTutorialState(ArPresenter.Visibility.HIDDEN)
            true
        } else {
            false
        }
    }
}
