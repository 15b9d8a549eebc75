/*
 * Declares the view contract for the 3D configurator, built on Presenter: initialization with an
 * optional mode, enabling, tracking phase updates, dressing id lookup and reset.
 */
package app.configurator3

import app.presenter.Presenter
import app.tracking.Initialization
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

interface Configurator3dView : Presenter {
    fun init(wantedMode: Mode3d? = null)

    fun setEnabled(enabled: Boolean)

    fun setState(state: Initialization.TrackingPhase?)

    fun getDressingId(): Long?

    fun reset()
}
