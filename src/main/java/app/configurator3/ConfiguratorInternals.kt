package app.configurator3

import app.tracking.Initialization as ArTracking
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * What the configurator's managers call back on it: engine settings and change notifications.
 */
interface ConfiguratorInternals {
    fun applyCameraDistance()

    fun applyCameraSpeed()

    fun applyCameraHeight()

    fun onAccessoryUpdated(accessory: Accessory, isTemporary: Boolean, forceShades: Boolean)

    fun onResetRequested()

    fun onSelectionColorsChanged()

    fun replaceAccessory(instanceId: Long, part: BasePart<*, *>?)

    fun onArStateChanged(arState: ArTracking.TrackingPhase)
}
