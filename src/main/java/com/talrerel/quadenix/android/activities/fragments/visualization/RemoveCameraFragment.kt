/*
 * Removes the fragment AddCameraFragment tagged "camera_fragment_tag" with a plain transaction and
 * no slide; when none is found, nothing is committed.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveCameraFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("camera_fragment_tag")
            ?.let { camera ->
                manager
                    .beginTransaction()
                    .remove(camera)
                    .commitNow()
            }
    }
}
