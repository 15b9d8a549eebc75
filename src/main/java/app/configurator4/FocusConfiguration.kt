/*
 * Reacts to a configuration gaining focus. It closes a toolbox that should not survive the change,
 * then refreshes the panel buttons and the album. If the focused configuration owns the selected
 * accessory context, it re-syncs the accessory chooser through SyncAccessoryChooser.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController
import app.configurator4.ConfiguratorView.PanelSection
import app.configurator4.ConfiguratorView.Toolbox

internal class FocusConfiguration(
    private val controller: ConfiguratorPresenter,
    private val configuration: Configuration?,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        // A toolbox flagged closeOnFurnitureChange is closed only when the new configuration is
        // not the one already selected, so refocusing the same item keeps it open.
        if (controller.currentToolbox.closeOnFurnitureChange && !controller.isConfigurationSelected(
                configuration
            )
        ) {
            controller.openToolbox(Toolbox.NO_TOOLBOX)
        }

        for (bannerView in configurator.views.configurationViews) {
            bannerView.updateButtons(
                listOf(
                    PanelSection.BOOKMARKS,
                    PanelSection.CONFIGURATION
                )
            )
            // setAutoApplyFlag is called once per view inside the loop, so with no configuration
            // views it is not called at all.
            controller.setAutoApplyFlag()
        }

        controller.refreshAlbum(configurator)
        if (configuration == null) {
            return
        }
        val context = configurator.projectController.projectState.selectedAccessory
        if (context == null) return
        // A null configuration or a missing accessory context ends here, after the refresh. The
        // chooser sync runs only when the context's configurationInstanceId matches the focused
        // configuration.
        if (context.configurationInstanceId == configuration.instanceId()) {
            controller.runWithController(SyncAccessoryChooser(controller))
        }
    }
}
