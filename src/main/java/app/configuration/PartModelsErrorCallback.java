/*
 * Reports failed model loads for chooser parts. When loading fails, onError sends the exception,
 * along with the stored controller, timestamp, parts list and chooser item, to
 * ConfiguratorModel.notifyPartsError. Both kind branches make the same call with the same flags,
 * so the outcome does not depend on kind.
 */
package app.configuration;

import app.command2.ModelLoader;
import app.configurator3.ConfiguratorController;
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem;
import util.AppUtils;

import java.util.List;

public final class PartModelsErrorCallback implements ModelLoader.ErrorCallback {
    public final int kind;
    public final ConfiguratorModel controller;
    public final ConfiguratorController scope;
    /**
     * Passed through unchanged to notifyPartsError together with the parts list.
     */
    public final long timestamp;
    public final List parts;
    /**
     * This is the only stored reference that is not checked before the call, so a null chooser
     * item is passed on as it is.
     */
    public final PartChooserItem part;

    public PartModelsErrorCallback(ConfiguratorModel configuratorModel, ConfiguratorController configuratorController, long timestamp, List list, PartChooserItem partChooserItem, int kind) {
        this.kind = kind;
        this.controller = configuratorModel;
        this.scope = configuratorController;
        this.timestamp = timestamp;
        this.parts = list;
        this.part = partChooserItem;
    }

    @Override
    public final void onError(Exception exc) {
        switch (this.kind) {
            case 0:
                ConfiguratorModel configuratorModel = this.controller;
                ConfiguratorController configuratorController = this.scope;
                long timestamp = this.timestamp;
                List list = this.parts;
                PartChooserItem partChooserItem = this.part;
                AppUtils.checkNotNullParam(configuratorModel, "this$0");
                AppUtils.checkNotNullParam(configuratorController, "$this_displayPartModels");
                AppUtils.checkNotNullParam(list, "$parts");
                // The three trailing flags are fixed at true, false, false in both branches.
                configuratorModel.notifyPartsError(configuratorController, exc, timestamp, list, partChooserItem, true, false, false);
                return;
            default:
                ConfiguratorModel configuratorModel2 = this.controller;
                ConfiguratorController configuratorController2 = this.scope;
                long timestamp2 = this.timestamp;
                List list2 = this.parts;
                PartChooserItem partChooserItem2 = this.part;
                AppUtils.checkNotNullParam(configuratorModel2, "this$0");
                AppUtils.checkNotNullParam(configuratorController2, "$this_displayPartModels");
                AppUtils.checkNotNullParam(list2, "$parts");
                configuratorModel2.notifyPartsError(configuratorController2, exc, timestamp2, list2, partChooserItem2, true, false, false);
                return;
        }
    }
}
