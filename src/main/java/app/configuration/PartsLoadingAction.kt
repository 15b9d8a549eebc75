/*
 * A no-argument callback that reports parts as added. When run, it calls model.onPartAdded with
 * the controller, the configuration instance id, the requested parts and the optional chooser
 * item, all captured at construction. The list is stored by reference, so later changes to it are
 * seen when the callback runs.
 */
package app.configuration

import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart

internal class PartsLoadingAction(
    model: ConfiguratorModel, factory: ConfiguratorController, instanceId: Long,
    requestedParts: List<BasePart<*, *>>, chooserItem: PartChooserItem?
) : () -> Unit {
    private val model: ConfiguratorModel
    private val factory: ConfiguratorController
    private val instanceId: Long
    private val requestedParts: List<BasePart<*, *>>
    private val chooserItem: PartChooserItem?
    init {
        this.model = model
        this.factory = factory
        this.instanceId = instanceId
        this.requestedParts = requestedParts
        this.chooserItem = chooserItem
    }

    override fun invoke() {
        model.onPartAdded(factory, instanceId, requestedParts, chooserItem)
    }
}
