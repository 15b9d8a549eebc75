/*
 * Adds a new CameraFragment into the screen's occultationView container under
 * "camera_fragment_tag", the tag RemoveCameraFragment later looks up.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.activities.fragments.camera.CameraFragment
import app.visualization.ar.ArScreen as VisualizationFragment

object AddCameraFragment : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        val fragment = CameraFragment()
        val transaction = manager.beginTransaction()
        // commitNow runs the transaction synchronously, so the camera fragment is attached before
        // invoke returns.
        transaction
            .add(
                screen.occultationView.id,
                fragment,
                "camera_fragment_tag"
            )
            .commitNow()
    }
}
