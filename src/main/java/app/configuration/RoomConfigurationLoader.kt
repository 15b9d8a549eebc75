/*
 * Loads the project's room configuration on the controller in one of two ways, chosen by the
 * current 3D mode. When the mode displays room configurations and the project reports a hidden
 * room configuration, a copy of roomConfiguration(true) is added to the controller's
 * configurations. Otherwise, if roomConfiguration(false) is not null, its texture is loaded
 * through ModelLoader with save and error callbacks.
 */
package app.configuration

import app.command2.ModelLoader
import app.configurator3.ConfiguratorController
import app.configurator3.ProjectSaveHandler
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

internal class RoomConfigurationLoader(private val model: ConfiguratorModel) : (ConfiguratorController) -> Unit {
    override fun invoke(factory: ConfiguratorController) {
        if (factory.projectController.mode3d.displayRoomConfiguration()) {
            if (factory.projectController.projectState.project.hasHiddenRoomConfiguration()) {
                // The !! relies on hasHiddenRoomConfiguration being true only when
                // roomConfiguration(true) is not null.
                val config = factory.projectController.projectState.project.roomConfiguration(true)!!
                factory.addConfigurations(mutableListOf(config.copy()))
            }
        } else {
            var config: Configuration? = factory.projectController.projectState
                    .project
                    .roomConfiguration(false)
            config?.let { ModelLoader.loadTexture(
                null,
                it.instanceId(),
                -1L,
                false,
                ProjectSaveHandler(factory, 2),
                ConfigurationErrorCallback(
                    model,
                    factory,
                    2
                ))
            }
        }
    }
}
