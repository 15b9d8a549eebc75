/*
 * Acts as a function on a configurator controller that adds a part. It builds an AddPartState for
 * the item id, fills in its callback and chooser item, and passes it to ConfiguratorModel.addPart
 * with a lazily evaluated shade list.
 */
package app.configuration

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.utils.parts.PartsUtils
import app.configuration.creation.QuadenixConfigurationCreator.Companion as ConfigurationReader
import app.configurator3.ConfiguratorController
import app.scene5.AddPartState

class AddPartOp(val itemId: Long, val item: PartChooserItem?, val secondItem: PartChooserItem?, val sceneOwner: ConfiguratorModel) :
    (ConfiguratorController) -> Unit {
    override fun invoke(controller: ConfiguratorController): Unit {
        val state = AddPartState(controller, itemId)
        // With a first chooser item, the callback maps that product for editing; without one, it
        // runs standalone customization on this same state.
        state.callbacks = arrayOf(if (item != null) Runnable { controller.mapProductToEdit(itemId, item) } else Runnable { controller.customizeAlone(state) })
        state.part = null
        state.chooserItem = secondItem
        ConfiguratorModel.addPart(sceneOwner, controller, state, model@{
            PartsUtils.allShadesFromTheme(
                state.originalConfig,
                ConfigurationReader.noOptionsProvider().value,
            )
        }, emptyList())
    }
}
