/*
 * Given a deleted project id, it dismisses every dialog view held by the controller's project
 * listeners, then closes that project in the chooser state, but only when that state is ready.
 */
package app.fragments

import app.configurator2.AppController

internal class ProjectDeletedHandler (
    private val controller: ProjectController
) : (Long) -> Unit {
    override fun invoke(deletedProject: Long) {
        for (dlg in controller.projectListeners.dialogViews) {
            dlg.dismissDialog()
        }
        if (AppController.getChooserState().isReady()) {
            AppController.getChooserState().data().closeProject(deletedProject)
        }
    }
}
