/*
 * Calls refreshButtons on the screen and returns its result; the callback passed in is not
 * invoked.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.visualization.ar.ArScreen as VisualizationFragment

class ViewFunctionApplier : Function2<VisualizationFragment, Function0<*>, Any?> {
    override fun invoke(screen: VisualizationFragment, callback: Function0<*>): Any? {
        return screen.refreshButtons()
    }
}
