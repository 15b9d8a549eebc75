/*
 * Completion callback run when a model loader finishes removing a part. It hands the configurator
 * model, the controller, the removed part and the removal state's chooser item to the static
 * ConfiguratorModel.onPartRemoved. The configuration id is read from the removal state's original
 * configuration when onDone runs, not when the callback is built.
 */
package app.configuration;

import app.command2.ModelLoader;
import app.configurator3.ConfiguratorController;
import app.scene5.RemovePartState;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import util.AppUtils;

public final class PartRemovalRunnable implements ModelLoader.CompletionCallback {
    public final ConfiguratorModel controller;
    public final ConfiguratorController scope;
    public final RemovePartState removingData;
    public final BasePart partToRemove;

    public PartRemovalRunnable(ConfiguratorModel configuratorModel, ConfiguratorController configuratorController, RemovePartState removePartState, BasePart basePart) {
        this.controller = configuratorModel;
        this.scope = configuratorController;
        this.removingData = removePartState;
        this.partToRemove = basePart;
    }

    @Override
    public final void onDone() {
        ConfiguratorModel configuratorModel = this.controller;
        ConfiguratorController configuratorController = this.scope;
        RemovePartState removePartState = this.removingData;
        BasePart basePart = this.partToRemove;
        AppUtils.checkNotNullParam(configuratorModel, "this$0");
        AppUtils.checkNotNullParam(configuratorController, "$this_controllerOp");
        AppUtils.checkNotNullParam(removePartState, "$removingData");
        AppUtils.checkNotNullParam(basePart, "$partToRemove");
        // The original configuration, not the working one, identifies where the part was removed
        // from. The chooser item may be null; the removal states built in LinkedPartsSubscriber
        // set it to null.
        ConfiguratorModel.onPartRemoved(configuratorModel, configuratorController, removePartState.getOriginalConfig().instanceId(), basePart, removePartState.getChooserItem());
    }
}
