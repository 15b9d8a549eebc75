/*
 * Looks up the part chooser fragment by its tag and, when one is attached, calls
 * tryOpenInAppConfiguration on it.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container

class ChooserCloser : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // The tag matches the one ToolChooserShower uses when it adds the chooser; the nullable
        // cast gives null when no fragment has this tag.
        val item = manager.findFragmentByTag("PartChooserFragmentTag") as Chooser_Container?
        if (item != null) {
            item.tryOpenInAppConfiguration()
        }
    }
}
