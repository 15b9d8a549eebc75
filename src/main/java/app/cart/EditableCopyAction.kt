/*
 * Refreshes the given project through the app's project capture actions, passing false and null.
 */
package app.cart

import app.configurator2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Project

internal object EditableCopyAction : (Project) -> Unit {
    override fun invoke(project: Project) {
        AppController.getProjectCaptureActions().refreshProject(project, false, null)
    }
}
