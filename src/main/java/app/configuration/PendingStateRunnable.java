/*
 * Records a configuration as pending once its load finishes. onDone adds the stored instance id to
 * the edit state's pending configurations. When applyChanges is set, it then lets the configurator
 * model process the updated state through onStateLoaded.
 */
package app.configuration;

import app.caldaro.ProjectEditState;
import app.command2.ModelLoader;
import app.configurator3.ConfiguratorController;
import util.AppUtils;

public final class PendingStateRunnable implements ModelLoader.CompletionCallback {
    public final ProjectEditState pendingState;
    public final boolean applyChanges;
    public final long instanceId;
    public final ConfiguratorModel controller;
    public final ConfiguratorController scope;

    public PendingStateRunnable(ProjectEditState projectEditState, long instanceId, boolean applyChanges, ConfiguratorModel configuratorModel, ConfiguratorController configuratorController) {
        this.pendingState = projectEditState;
        this.instanceId = instanceId;
        this.applyChanges = applyChanges;
        this.controller = configuratorModel;
        this.scope = configuratorController;
    }

    @Override
    public final void onDone() {
        ProjectEditState projectEditState = this.pendingState;
        long instanceId = this.instanceId;
        boolean applyChanges = this.applyChanges;
        ConfiguratorModel configuratorModel = this.controller;
        ConfiguratorController configuratorController = this.scope;
        AppUtils.checkNotNullParam(projectEditState, "$pendingState");
        AppUtils.checkNotNullParam(configuratorModel, "this$0");
        AppUtils.checkNotNullParam(configuratorController, "$this_removeUnwantedConfigurations");
        // The id is added before onStateLoaded runs, so the state it receives already lists this
        // configuration.
        projectEditState.getPendingConfigurations().add(Long.valueOf(instanceId));
        // With applyChanges false, the id is only recorded and no other call is made.
        if (applyChanges) {
            configuratorModel.onStateLoaded(configuratorController, projectEditState);
        }
    }
}
