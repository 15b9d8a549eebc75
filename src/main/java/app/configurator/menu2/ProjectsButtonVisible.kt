/*
 * Decides whether the projects button shows in the placement chosen by projectsInMore for a given
 * 3D mode, after two resource checks: the button must be enabled and its in-more resource must
 * match projectsInMore.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class ProjectsButtonVisible(
    private val projectsInMore: Boolean,
    private val mode: Mode3d
) : Function1<Resources, Boolean> {
    override fun invoke(resources: Resources): Boolean {
        if (false == ButtonLayoutAnimator.readBool(resources, R.bool.configurator_button_projects)) {
            return false
        }
        if (ButtonLayoutAnimator.readBool(resources, R.bool.configurator_menu_project_in_more) != this.projectsInMore) {
            return false
        }
        // AR and FREEZE also accept user capture, so the button can show there while projects are
        // hidden; any other mode depends on showProjects() alone.
        when (this.mode) {
            Mode3d.AR -> {
                val dataLayer = DataLayerRegistry.current()
                return dataLayer.isUserCaptureEnabled() || dataLayer.showProjects()
            }
            Mode3d.FREEZE -> {
                val dataLayer = DataLayerRegistry.current()
                return dataLayer.showProjects() || dataLayer.isUserCaptureEnabled()
            }
            else -> return DataLayerRegistry.current().showProjects()
        }
    }
}
