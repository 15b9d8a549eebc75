/*
 * Writes the state of the screen's POI popup into the Bundle given at construction.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.os.Bundle
import app.visualization.ar.ArScreen as VisualizationFragment

class StateSaver : Function1<VisualizationFragment, Unit> {
    private val outState: Bundle

    constructor(outState: Bundle) {
        this.outState = outState
    }

    override fun invoke(screen: VisualizationFragment) {
        screen.poiPopup.saveState(this.outState)
    }
}
