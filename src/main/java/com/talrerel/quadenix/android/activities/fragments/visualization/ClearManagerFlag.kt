/*
 * Clears the shared pending flag without the close animation or toolbox refresh that
 * AnimateAndResetFlag performs.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import kotlin.jvm.internal.Lambda

class ClearManagerFlag(val manager: VisualizationMainFragment.PendingAction) : Lambda<Unit>(0),
                                                                                       Function0<Unit> {
    override fun invoke() {
        manager.pending = false
    }
}
