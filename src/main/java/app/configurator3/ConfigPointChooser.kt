package app.configurator3

import com.talrerel.quadenix.core.model.objects.server.Accessory
import touch.ObjectTouchHandler

/**
 * Holds the controller the part chooser launches are built with, and the loading info of a
 * chooser opened on an accessory.
 */
class ConfigPointChooser : ControllerHolder() {

    /**
     * The shades of the accessory: the loading info targets the accessory in its configuration,
     * and the zone instances built from it hang under the accessory. [selectedPartId] is where the
     * accessory was picked; the instances do not depend on it.
     */
    fun createLoadingInfo(accessory: Accessory, @Suppress("UNUSED_PARAMETER") selectedPartId: Long): PartChooser.PartLoadingInfo {
        val info = PartChooser.PartLoadingInfo(
            accessory.configuration()!!.instanceId(),
            ObjectTouchHandler.TouchAction.SHADE,
            PartChooser.PartLoadingInfo.PartLoadingTarget.ACCESSORY
        )
        info.modifiable = accessory
        // PartInstanceEmitter builds the zone locations from these two: level, then parent id.
        info.lastUpdate = accessory.level()
        info.revision = accessory.idAsParent()
        return info
    }
}
