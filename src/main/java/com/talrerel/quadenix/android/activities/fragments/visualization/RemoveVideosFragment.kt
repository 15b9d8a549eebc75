/*
 * Removes the fragment AddVideosFragment added under "tool_videos_fragment_tag" and slides it out
 * with the false flag; nothing is committed when no fragment carries that tag.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveVideosFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("tool_videos_fragment_tag")
            ?.let { fragment ->
                screen
                    .slideTransaction(manager, false)
                    .remove(fragment)
                    .commitNow()
            }
    }
}
