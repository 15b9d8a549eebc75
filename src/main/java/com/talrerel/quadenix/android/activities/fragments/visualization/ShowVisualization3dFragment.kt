/*
 * Puts a new ArCameraFragment into the 3D container, replacing any fragment already there, with no
 * custom animations; every invocation creates a new instance.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentTransaction
import app.visualization.ar.ArCameraFragment
import com.talrerel.quadenix.android.acova.R
import kotlin.jvm.internal.Lambda

internal object ShowVisualization3dFragment : Lambda<Unit>(1), (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(
            R.id.fragment_visualization_3d,
            ArCameraFragment(),
        )
    }
}
