/*
 * Removes the recap found under "tooladdtocart_fragment_tag" with the true slide flag, the same
 * steps RemoveRecapFragment takes; when no recap is attached, the lookup is null and nothing is
 * committed.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import androidx.fragment.app.FragmentManager
import app.visualization.ar.ArScreen as VisualizationFragment

object RemoveRecapFragmentOnDismiss : Function2<VisualizationFragment, FragmentManager, Unit> {
    override fun invoke(screen: VisualizationFragment, manager: FragmentManager) {
        manager
            .findFragmentByTag("tooladdtocart_fragment_tag")
            ?.let { recap ->
                screen
                    .slideTransaction(manager, true)
                    .remove(recap)
                    .commitNow()
            }
    }
}
