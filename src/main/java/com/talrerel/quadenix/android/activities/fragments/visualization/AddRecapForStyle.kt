/*
 * Shows the recap tool in a mode chosen from a send target and adds it to the left toolbox
 * container under the same tag AddProjectRecap uses.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.ui.callback.ConfigurationView
import com.talrerel.quadenix.android.acova.R
import app.visualization.ar.ArScreen as VisualizationFragment

class AddRecapForStyle(private val recapStyle: ConfigurationView.SendTarget) : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // This when is an expression with one arm per SendTarget, so a new target value needs its
        // own arm before this compiles. For example, DIRECT_SEND gives SEND_ONLY_MODE and NONE
        // gives ALL_MODE.
        val displayMode: ToolRecap.DisplayMode =
            when (recapStyle) {
                ConfigurationView.SendTarget.CART -> ToolRecap.DisplayMode.CART_MODE
                ConfigurationView.SendTarget.DIRECT_SEND -> ToolRecap.DisplayMode.SEND_ONLY_MODE
                ConfigurationView.SendTarget.NONE -> ToolRecap.DisplayMode.ALL_MODE
            }
        // The navigation entry also comes from recapStyle, through ArScreen.toRecapType, so entry
        // and display mode both follow from the same target.
        ToolRecap.create(
            VisualizationFragment.toRecapType(recapStyle),
            displayMode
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
