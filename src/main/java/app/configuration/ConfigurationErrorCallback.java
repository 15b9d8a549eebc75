/*
 * Adapts the configurator model's remove-error handling to the model loader's error callback. When
 * a load reports an exception, onError forwards it, with the stored controller, to
 * ConfiguratorModel.onRemoveError. The kind field only picks a switch branch. The branches differ
 * only in the label given to the null check on the controller, so the behaviour is the same for
 * every kind.
 */
package app.configuration;

import app.command2.ModelLoader;
import app.configurator3.ConfiguratorController;
import util.AppUtils;

public final class ConfigurationErrorCallback implements ModelLoader.ErrorCallback {
    /**
     * Picks the switch branch in onError. Any int is accepted, and values other than 0 and 1 fall
     * to the default branch.
     */
    public final int kind;
    public final ConfiguratorModel controller;
    public final ConfiguratorController scope;

    public ConfigurationErrorCallback(ConfiguratorModel configuratorModel, ConfiguratorController configuratorController, int kind) {
        this.kind = kind;
        this.controller = configuratorModel;
        this.scope = configuratorController;
    }

    @Override
    public final void onError(Exception exc) {
        // Kinds 0 and 1 both report through onRemoveError. Every other kind, negatives included,
        // goes to onRemoveError too.
        switch (this.kind) {
            case 0:
                ConfiguratorModel configuratorModel = this.controller;
                ConfiguratorController configuratorController = this.scope;
                // Both stored references are checked just before forwarding, not at construction,
                // so a null reference is only noticed when an error arrives.
                AppUtils.checkNotNullParam(configuratorModel, "this$0");
                AppUtils.checkNotNullParam(configuratorController, "$this_removeUnwantedConfigurations");
                configuratorModel.onRemoveError(configuratorController, exc);
                return;
            case 1:
                ConfiguratorModel configuratorModel2 = this.controller;
                ConfiguratorController configuratorController2 = this.scope;
                AppUtils.checkNotNullParam(configuratorModel2, "this$0");
                AppUtils.checkNotNullParam(configuratorController2, "$this_removeUnwantedConfigurations");
                configuratorModel2.onRemoveError(configuratorController2, exc);
                return;
            default:
                ConfiguratorModel configuratorModel3 = this.controller;
                ConfiguratorController configuratorController3 = this.scope;
                AppUtils.checkNotNullParam(configuratorModel3, "this$0");
                // The default branch labels the controller check differently from cases 0 and 1.
                // The onRemoveError call that follows is identical.
                AppUtils.checkNotNullParam(configuratorController3, "$this_controllerOp");
                configuratorModel3.onRemoveError(configuratorController3, exc);
                return;
        }
    }
}
