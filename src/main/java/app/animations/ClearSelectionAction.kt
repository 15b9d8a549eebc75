/*
 * Clears the container's arrow path, help config and both bounds, but only while the container
 * still shows the given selection, so a late callback for an older selection leaves a newer one
 * alone.
 */
package app.animations

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

class ClearSelectionAction(
    private val container: TalrerelButtonContainer,
    private val selection: TalrerelButtonContainer.HelpConfig
) : () -> Unit {

    override fun invoke() {
        if (container.helpConfig != null && container.helpConfig == selection
        ) {
            container.arrowPath.reset()
            container.helpConfig = null
            container.bounds = null
            container.lastBounds = null
        }
    }

}
