/*
 * Opens the videos tool for the furniture of one configuration. A ToolVideos fragment gets
 * arguments with the normal opening mode and the furniture id. It then slides into the right
 * toolbox container under "tool_videos_fragment_tag", the tag RemoveVideosFragment looks up.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import app.visualization.ar.ArScreen as VisualizationFragment

class AddVideosFragment(private val configuration: Configuration) : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // Only the furniture id is passed on; the configuration itself does not go into the
        // arguments.
        val idFurniture = configuration.furniture().id()
        ToolVideos()
            .also { fragment ->
                val arguments = Bundle()
                // BaseFragment first writes the shared opening arguments, with mode NORMAL and a
                // null third argument, before the id is added to the same bundle.
                BaseFragment.putArguments(arguments, BaseFragment.OpeningMode.NORMAL, null)
                // The id is stored as a Long under "VideoListFurnitureKey".
                arguments.putLong("VideoListFurnitureKey", idFurniture)
                fragment.arguments = arguments
            }
            .also { fragment ->
                screen
                    .slideTransaction(manager, false)
                    .add(
                        R.id.visualization_toolbox_right_container,
                        fragment,
                        "tool_videos_fragment_tag"
                    )
                    .commitNow()
            }
    }
}
