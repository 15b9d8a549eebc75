package app.configurator3

import app.configurator4.InAppConfiguration
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.server.Accessory
import touch.ObjectTouchHandler

/**
 * The launch of the part chooser for a target: the themes of the edited configuration, or the
 * parts of the config point the target names (the touched accessory or structure, its targets and
 * the kinds of parts the target offers). Null when the target names no config point or its
 * configuration or parent is gone.
 */
class ChooserPreloadOp(
    private val target: InAppConfiguration,
    private val chooser: ConfigPointChooser
) : (ConfiguratorController) -> PartChooser.ChooserLaunch? {
    override fun invoke(controller: ConfiguratorController): PartChooser.ChooserLaunch? {
        if (target.target == InAppConfiguration.ConfigTarget.TARGET_THEMES) {
            return DefaultLaunchOp(controller)
        }
        val point = target.configPointInfo ?: return null
        val configuration = controller.projectController.projectState.findConfiguration(point.configurationInstanceId)
            ?: return null
        val modifiable = configuration.modifiableForInstanceId(point.parentInstanceId, false) ?: return null
        val isAccessory = modifiable is Accessory
        // The shades of a touched accessory load as the chooser loads them for a picked one.
        val info = if (isAccessory && point.action == ObjectTouchHandler.TouchAction.SHADE) {
            chooser.createLoadingInfo(modifiable as Accessory, point.parentInstanceId)
        } else {
            PartChooser.PartLoadingInfo(
                point.configurationInstanceId,
                point.action,
                if (isAccessory) PartChooser.PartLoadingInfo.PartLoadingTarget.ACCESSORY
                else PartChooser.PartLoadingInfo.PartLoadingTarget.STRUCTURE
            ).also {
                it.modifiable = modifiable
                it.lastUpdate = modifiable.level()
                it.revision = modifiable.idAsParent()
            }
        }
        info.partTargets.addAll(PartInstance.PartTarget.from(point.targets))
        info.instanceIds = target.instanceIds.ifEmpty { listOf(point.configurationInstanceId) }
        val mode = when {
            point.action == ObjectTouchHandler.TouchAction.SHADE ||
                target.target == InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_SHADES ->
                if (isAccessory) PartChooser.ChooserLaunch.ChooserMode.ACCESSORY_SHADES
                else PartChooser.ChooserLaunch.ChooserMode.STRUCTURE_SHADES
            target.target == InAppConfiguration.ConfigTarget.TARGET_CONFIG_POINT_ACCESSORIES ->
                PartChooser.ChooserLaunch.ChooserMode.ACCESSORIES
            else -> PartChooser.ChooserLaunch.ChooserMode.BOTH
        }
        return PartChooser.ChooserLaunch(info, mode)
    }
}
