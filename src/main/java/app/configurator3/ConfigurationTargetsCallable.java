/*
 * Defers a ConfigurationTargets.targetsForMobile lookup until call runs, combining a configuration
 * list, the controller's selected accessory and the target's accessory and shade flags. All three
 * inputs are captured at construction and checked with AppUtils.checkNotNullParam only when call
 * runs.
 */
package app.configurator3;

import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurationTargets;

import java.util.List;
import java.util.concurrent.Callable;

import app.configurator4.InAppConfiguration;

import util.AppUtils;

public final class ConfigurationTargetsCallable implements Callable {

    @Override
    public Object call() {
        List configs = this.config;
        ConfiguratorController controller = this.value;
        InAppConfiguration configuration = this.target;
        AppUtils.<List>checkNotNullParam(configs, "$configurations");
        AppUtils.<ConfiguratorController>checkNotNullParam(controller, "$this_controllerOp");
        AppUtils.<InAppConfiguration>checkNotNullParam(configuration, "$target");
        // The selected accessory and both include flags are read at call time, so changes made
        // after construction but before call are picked up.
        return ConfigurationTargets.targetsForMobile(configs, controller.getProjectController().getSelectedAccessory(), configuration.getTarget().getIncludeAccessories(), configuration.getTarget().getIncludeShades());
    }

    public ConfigurationTargetsCallable(List config, final ConfiguratorController value, InAppConfiguration target) {
        this.config = config;
        this.value = value;
        this.target = target;
    }

    public final List config;
    public final ConfiguratorController value;
    public final InAppConfiguration target;
}
