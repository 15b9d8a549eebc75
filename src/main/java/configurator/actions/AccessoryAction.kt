package configurator.actions

import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * An accessory change on the configuration [instanceId]: the new part, the chooser item it comes
 * from and the part instances it applies to. A preview is not kept; a silent change is not reported.
 */
class AccessoryAction(val controller: ConfiguratorController, val instanceId: Long) {
    var part: BasePart<*, *>? = null
    var item: PartChooserItem? = null
    var partInstances: List<PartInstance> = emptyList()
    var isPreview = false
    var isSilent = false
}
