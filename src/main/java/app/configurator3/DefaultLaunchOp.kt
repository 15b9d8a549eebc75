package app.configurator3

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import touch.ObjectTouchHandler

/**
 * The launch of the theme chooser for the configuration being edited, or the first selected one;
 * the themes apply to the selected configurations, or to that one alone. Null when none is.
 */
object DefaultLaunchOp : (ConfiguratorController) -> PartChooser.ChooserLaunch? {
    override fun invoke(controller: ConfiguratorController): PartChooser.ChooserLaunch? {
        val state = controller.projectController.projectState
        val configuration: Configuration = state.getSingleConfiguration()
            ?: state.getSelectedConfigurations().firstOrNull() ?: return null
        val info = PartChooser.PartLoadingInfo(
            configuration.instanceId(),
            ObjectTouchHandler.TouchAction.POI_CLASSIC,
            PartChooser.PartLoadingInfo.PartLoadingTarget.CONFIGURATION
        )
        info.instanceIds = state.getSelectedConfigurationIds().ifEmpty { listOf(configuration.instanceId()) }
        return PartChooser.ChooserLaunch(info, PartChooser.ChooserLaunch.ChooserMode.THEMES)
    }
}
