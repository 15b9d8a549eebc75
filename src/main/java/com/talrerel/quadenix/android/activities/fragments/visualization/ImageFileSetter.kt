/*
 * Shows a captured image file on the screen through showCapture. The file is fixed at
 * construction, and the fragment manager argument is not touched.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment
import java.io.File

class ImageFileSetter : Function2<VisualizationFragment, FragmentManager, Unit> {
    private val file: File

    constructor(file: File) {
        this.file = file
    }

    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        screen.showCapture(this.file)
    }
}
