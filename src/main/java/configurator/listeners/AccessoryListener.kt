package configurator.listeners

import com.talrerel.quadenix.core.model.objects.server.Accessory
import configurator.data.ConfiguratorData

/** Told of the loading progress and of each accessory change of the configurator. */
interface AccessoryListener {
    fun onProgress(newProgress: ConfiguratorData.Progress)

    fun onAccessoryChanged(accessory: Accessory)

    fun onShadesChanged(accessory: Accessory)

    fun onAccessoryReplaced(instanceId: Long, accessory: Accessory?)
}
