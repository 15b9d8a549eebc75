/*
 * Holds the state of adding a part to one configuration of the current project: that configuration
 * found by id, a copy made from it, and picks set later.
 */
package app.scene5

import app.configurator3.ConfiguratorView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import java.io.Serializable

class AddPartState(controller: ConfiguratorView, configurationId: Long) : Serializable {

    /**
     * Throws IllegalArgumentException when the id is not in the project, so no state exists
     * without a configuration.
     */
    val originalConfig: Configuration = controller.data().projectState.findConfiguration(configurationId)
        ?: throw IllegalArgumentException(
            "Trying to add a part on a configuration that does not exists in the current project"
        )
    val workingConfig: Configuration = originalConfig.copy()

    var part: BasePart<*, *>? = null
    var chooserItem: PartChooserItem? = null

    var callbacks: Array<Runnable>? = null

    var autoApplyMode: AutoApplyMode = AutoApplyMode.DEFAULT
}
