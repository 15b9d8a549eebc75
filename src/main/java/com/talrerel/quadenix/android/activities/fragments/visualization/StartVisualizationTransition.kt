/*
 * Hands FinishVisualizationTransition, carrying the same arguments and view, to fragment.withView,
 * which supplies the ArScreen it runs against.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import android.view.View
import kotlin.jvm.internal.Lambda

class StartVisualizationTransition(
    private val fragment: VisualizationMainFragment,
    private val arguments: Bundle?,
    private val view: View,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        fragment.withView(FinishVisualizationTransition(fragment, arguments, view))
    }
}
