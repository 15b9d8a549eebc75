/*
 * Holds the state of removing parts from one configuration: the original and a working copy,
 * either taken from an add state or looked up by id, plus the chosen part, change and confirmation
 * flags and removed ids.
 */
package app.scene5

import app.configurator3.ConfiguratorView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.Serializable

class RemovePartState : Serializable {

    val originalConfig: Configuration
    val workingConfig: Configuration

    /** Create from an add state. */
    constructor(addState: AddPartState) {
        // Shares the add state's own instances rather than copying them, so both states see the
        // same working configuration.
        originalConfig = addState.originalConfig
        workingConfig = addState.workingConfig
    }

    /** Create from a configuration. */
    constructor(controller: ConfiguratorView, configurationId: Long) {
        val originalConfig = controller.data().projectState.findConfiguration(configurationId)
            ?: throw IllegalArgumentException(
                "Trying to remove a part on a configuration that does not exists in the current project"
            )
        this.originalConfig = originalConfig
        this.workingConfig = originalConfig.copy()
    }

    var part: BasePart<*, *>? = null

    var chooserItem: PartChooserItem? = null

    var hasChanges = false

    var confirmed = false

    var removedIds: List<Long> = listOf()
}
