/*
 * Shows the recap tool limited to the project: ToolRecap is built for the RECAP_ALL entry in
 * PROJECT_ONLY_MODE and slides into the left toolbox container with the true flag.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import app.search.ui.BaseView.NavigationEntry
import app.visualization.ar.ArScreen as VisualizationFragment

object AddProjectRecap : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // "tooladdtocart_fragment_tag" is shared with AddRecapForStyle, and both recap removal
        // objects remove whichever recap holds it.
        ToolRecap.create(
            NavigationEntry.RECAP_ALL,
            ToolRecap.DisplayMode.PROJECT_ONLY_MODE
        ).also { recap ->
            screen
                .slideTransaction(manager, true)
                .add(
                    R.id.visualization_toolbox_left_container,
                    recap,
                    "tooladdtocart_fragment_tag"
                )
                .commitNow()
        }
    }
}
