/*
 * Looks up the accessory currently displayed for a part instance inside a given configuration, and
 * exposes that lookup as a two-argument function from configuration and part instance to
 * accessory. The search runs through the stored controller's project controller.
 */
package app.configuration;

import app.functional.BiFunction;

import app.configurator3.ConfiguratorController;
import app.caldaro.ProjectController;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.Accessory;
import util.AppUtils;

public final class AccessoryLookup implements BiFunction<Configuration, PartInstance, Accessory> {
    public final ConfiguratorController controller;

    public AccessoryLookup(ConfiguratorController configuratorController) {
        this.controller = configuratorController;
    }

    @Override
    public final Accessory apply(Configuration configuration, PartInstance partInstance) {
        ConfiguratorController configuratorController = this.controller;
        AppUtils.checkNotNullParam(configuratorController, "$this_controllerOp");
        ProjectController projectController = configuratorController.getProjectController();
        // The configuration is read before partInstance is checked, so a null configuration fails
        // at this line first.
        long instanceId = configuration.instanceId();
        AppUtils.checkNotNull(partInstance, "partInstance");
        // The search is limited to accessory parts, and the result is cast to Accessory. The
        // trailing flag is true here, while the lookups in LinkedPartsSubscriber pass false.
        return (Accessory) projectController.findDisplayedPart(instanceId, partInstance, ConfigurationPartType.accessory, true);
    }
}
