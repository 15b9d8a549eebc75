/*
 * Decides, in order, whether to set up AR help or show the toolbox once the controller is ready.
 * The AR state is refreshed first, and each pending flag can then end the check early.
 */
package app.configuration

import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.configurator3.ConfiguratorController
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Op to check all conditions for display tutorial.
 */
class TutorialCheckAction(
    private val loader: ArPresenter,
    private val showHelp: Boolean) :
    (ConfiguratorController) -> Unit
{
    override fun invoke(controller: ConfiguratorController)
    {
        if (!with(loader) { controller.isReadyToStart() })
        {
            return
        }
        with(loader) { controller.updateArState(false) }
        if (!loader.hidePending)
        {
            return
        }
        // With AR not pending, only setup is posted, and only when help was requested.
        if (!loader.arPending)
        {
            if (showHelp)
            {
                loader.postArSetup(true)
            }
            return
        }
        // `showPending` is set on the first pass. The tutorial toolbox is therefore offered at
        // most once until that flag is cleared.
        if (!loader.showPending)
        {
            loader.showPending = true
            if (AppController.settings.isEnabled(
                    ConfiguratorSettings.ConfiguratorFeature.NEEDS_3D_TUTORIAL))
            {
                loader.showToolbox()
                return
            }
        }
        // Reached after the tutorial check when it did not return, including when `showPending`
        // was already set.
        if (controller
                .projectController
                .mode3d == Mode3d.AR)
        {
            if (AppController.settings.isEnabled(
                    ConfiguratorSettings.ConfiguratorFeature.ENABLE_AUTO_HELP_IN_AR))
            {
                loader.showToolbox()
            }
        }
    }
}
