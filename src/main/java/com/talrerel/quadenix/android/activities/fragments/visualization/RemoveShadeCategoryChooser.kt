/*
 * Removes the shade category chooser that AddShadeCategoryChooser added, matched by its tag, with
 * the right-side false slide flag; if the chooser is not attached, the null lookup skips the
 * transaction entirely.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveShadeCategoryChooser : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("tool_shade_category_chooser_fragment_tag")
            ?.let { fragment ->
                screen
                    .slideTransaction(manager, false)
                    .remove(fragment)
                    .commitNow()
            }
    }
}
