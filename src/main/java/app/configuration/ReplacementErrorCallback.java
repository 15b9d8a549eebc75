/*
 * Serves two load paths from one error callback. Kinds 0 and 1 treat the two Object fields as a
 * ProjectEditState and a list of error replacements, and report the failure to onLoadFailed with
 * Strings.ERROR_ON_MODEL. Any other kind treats them as a RemovePartState and the BasePart being
 * removed, and reports through the static onPartsUnloadFrom3dError. Because each branch casts the
 * fields, the caller must pair the kind with matching field types.
 */
package app.configuration;

import app.caldaro.ProjectEditState;
import app.command2.ModelLoader;
import app.configurator3.ConfiguratorController;
import app.scene5.RemovePartState;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import util.AppUtils;

import java.util.List;

public final class ReplacementErrorCallback implements ModelLoader.ErrorCallback {
    /**
     * 0 and 1 select the load-failure branch; any other value, negatives included, selects the
     * unload branch.
     */
    public final int kind;
    public final ConfiguratorModel controller;
    public final ConfiguratorController scope;
    /**
     * Holds a ProjectEditState for kinds 0 and 1, and a RemovePartState otherwise.
     */
    public final Object pendingOrRemovingData;
    /**
     * Holds the list of error replacements for kinds 0 and 1, and the part being removed
     * otherwise.
     */
    public final Object errorReplacementsOrPart;

    public ReplacementErrorCallback(ConfiguratorModel configuratorModel, ConfiguratorController configuratorController, Object pendingOrRemovingData, Object errorReplacementsOrPart, int kind) {
        this.kind = kind;
        this.controller = configuratorModel;
        this.scope = configuratorController;
        this.pendingOrRemovingData = pendingOrRemovingData;
        this.errorReplacementsOrPart = errorReplacementsOrPart;
    }

    @Override
    public final void onError(Exception exc) {
        switch (this.kind) {
            case 0:
                ConfiguratorModel configuratorModel = this.controller;
                ConfiguratorController configuratorController = this.scope;
                // The casts run before the null checks, so a field of the wrong type fails here
                // with ClassCastException, while null passes the cast.
                ProjectEditState projectEditState = (ProjectEditState) this.pendingOrRemovingData;
                List list = (List) this.errorReplacementsOrPart;
                AppUtils.checkNotNullParam(configuratorModel, "this$0");
                AppUtils.checkNotNullParam(configuratorController, "$this_addNewConfigurations");
                AppUtils.checkNotNullParam(projectEditState, "$pendingState");
                AppUtils.checkNotNullParam(list, "$errorReplacements");
                configuratorModel.onLoadFailed(configuratorController, exc, Strings.ERROR_ON_MODEL, projectEditState, list);
                return;
            case 1:
                ConfiguratorModel configuratorModel2 = this.controller;
                ConfiguratorController configuratorController2 = this.scope;
                ProjectEditState projectEditState2 = (ProjectEditState) this.pendingOrRemovingData;
                List list2 = (List) this.errorReplacementsOrPart;
                AppUtils.checkNotNullParam(configuratorModel2, "this$0");
                AppUtils.checkNotNullParam(configuratorController2, "$this_addNewConfigurations");
                AppUtils.checkNotNullParam(projectEditState2, "$pendingState");
                AppUtils.checkNotNullParam(list2, "$errorReplacements");
                configuratorModel2.onLoadFailed(configuratorController2, exc, Strings.ERROR_ON_MODEL, projectEditState2, list2);
                return;
            // Example: kind 2 with a RemovePartState and a BasePart reaches this branch; giving it
            // a ProjectEditState instead fails at the cast below.
            default:
                ConfiguratorModel configuratorModel3 = this.controller;
                ConfiguratorController configuratorController3 = this.scope;
                RemovePartState removePartState = (RemovePartState) this.pendingOrRemovingData;
                BasePart<?, ?> basePart = (BasePart<?, ?>) this.errorReplacementsOrPart;
                AppUtils.checkNotNullParam(configuratorModel3, "this$0");
                AppUtils.checkNotNullParam(configuratorController3, "$this_controllerOp");
                AppUtils.checkNotNullParam(removePartState, "$removingData");
                AppUtils.checkNotNullParam(basePart, "$partToRemove");
                // The single part is wrapped in a one-element list, and the configuration id comes
                // from the original configuration. The chooser item and the confirmed flag are
                // read from the removal state when the error arrives.
                ConfiguratorModel.onPartsUnloadFrom3dError(configuratorModel3, configuratorController3, exc, removePartState.getOriginalConfig().instanceId(), kotlin.collections.CollectionsKt.listOf(basePart), removePartState.getChooserItem(), removePartState.getConfirmed());
                return;
        }
    }
}
