/*
 * Opens ToolShadeCategoryChooser in the right toolbox container and hands it the given chooser
 * through its arguments bundle.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import app.visualization.ar.ArScreen as VisualizationFragment

class AddShadeCategoryChooser(private val chooser: ConfigurationViewCategoryChooser) : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val fragment = ToolShadeCategoryChooser()
        val arguments = Bundle()
        // The chooser goes in as a serialized argument and not as a field, so the Bundle still
        // carries it if the fragment is recreated.
        arguments.putSerializable("tool_shade_category_chooser_item_key", chooser)
        fragment.arguments = arguments
        // The tag added here is the one RemoveShadeCategoryChooser looks up; the false flag
        // matches the other right-side panels.
        screen
            .slideTransaction(manager, false)
            .add(
                R.id.visualization_toolbox_right_container,
                fragment,
                "tool_shade_category_chooser_fragment_tag"
            )
            .commitNow()
    }
}
