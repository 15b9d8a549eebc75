package configurator.managers

import app.configuration.LoadPartAction
import app.configuration.ModeChangeAction
import app.scene5.AddPartState as PartAction
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import configurator.actions.AccessoryAction

/** Switches the project to the mode; the model waits for the mode's 3D data (ModeChangeAction). */
class ModeChangeTask(private val loader: Loader, private val mode: Mode3d) : (Loader) -> Unit {
    override fun invoke(target: Loader) {
        val controller = loader.controller ?: return
        controller.projectController.updateMode3d(mode)
        ModeChangeAction(controller.model, mode)(controller)
    }
}

/** Adds the chosen part to its configuration; the part instances tell where. */
class PartChangeTask(
    private val action: PartAction,
    private val loader: Loader,
    private val partInstances: List<PartInstance>?,
    private val parentIds: List<Long>?,
) : (Loader) -> Unit {
    override fun invoke(target: Loader) {
        val controller = loader.controller ?: return
        LoadPartAction(action, controller.model, partInstances ?: emptyList(), parentIds ?: emptyList())(controller)
    }
}

/** The theme was set on the configuration; the project hears of the changed configuration. */
class ThemeChangeTask(
    private val instanceId: Long,
    private val previousItem: PartChooserItem?,
    private val item: PartChooserItem,
    private val loader: Loader,
) : (Loader) -> Unit {
    override fun invoke(target: Loader) {
        val projectController = loader.controller?.projectController ?: return
        val configuration = projectController.projectState.findConfiguration(instanceId) ?: return
        projectController.notifyConfigurationChanged(configuration)
    }
}

/** Puts the accessory of the action on its configuration. */
class ApplyAccessoryTask(
    private val loader: Loader,
    private val action: AccessoryAction,
    private val preview: Boolean,
) : (Loader) -> Unit {
    override fun invoke(target: Loader) {
        val controller = loader.controller ?: return
        val part = action.part ?: return
        controller.addPart(action.instanceId, part)
    }
}
