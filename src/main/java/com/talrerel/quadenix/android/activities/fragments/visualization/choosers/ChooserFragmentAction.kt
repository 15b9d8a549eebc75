package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ui.widgets.ResourceAwareViewHolder

/** With no tab selected, takes [fragment] out of the container's main content. */
class ChooserFragmentAction(private val fragment: Fragment) : (ResourceAwareViewHolder, FragmentManager) -> Unit {
    override fun invoke(content: ResourceAwareViewHolder, manager: FragmentManager) {
        manager.beginTransaction().remove(fragment).commit()
    }
}
