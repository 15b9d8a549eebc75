/*
 * Shows the part chooser in the right toolbox container for a given in-app configuration target.
 * When the target's closeOnApply is set and a chooser is already attached under
 * PartChooserFragmentTag, that chooser is simply given the new target. Otherwise a new
 * Chooser_Container receives the target as a serialized argument and replaces what the container
 * holds.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.configurator4.InAppConfiguration
import app.visualization.ar.ArScreen as VisualizationFragment
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container

class ToolChooserShower : Function2<VisualizationFragment, FragmentManager, Unit> {
    private val target: InAppConfiguration

    constructor(target: InAppConfiguration) {
        this.target = target
    }

    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        // An open chooser is only reused when the target allows it
        var item: Fragment? = null
        if (this.target.closeOnApply) {
            item = manager.findFragmentByTag("PartChooserFragmentTag")
        }

        if (item != null) {
            (item as Chooser_Container).setConfigurationTarget(this.target)
        } else {
            // The target goes into the fragment arguments under ToolChooserTargetKey, which needs
            // it to be Serializable and lets the chooser read it back after it is recreated.
            val bundle = Bundle()
            bundle.putSerializable(
                "ToolChooserTargetKey",
                this.target
            )
            val newToolChooser = Chooser_Container()
            newToolChooser.setArguments(bundle)
            // replace removes any fragment in this container, such as a multi-catalog, before it
            // adds the chooser. commitNow makes the chooser findable by its tag as soon as this
            // returns.
            screen.slideTransaction(manager, false)
                .replace(
                    R.id.visualization_toolbox_right_container,
                    newToolChooser,
                    "PartChooserFragmentTag"
                )
                .commitNow()
        }
    }
}
