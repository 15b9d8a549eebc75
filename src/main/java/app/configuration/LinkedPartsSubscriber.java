/*
 * Builds an RxJava Single source that unloads a loading part together with its linked accessory
 * parts from a working configuration. On subscribe it looks up the accessory displayed for the
 * part's relationship and for each associated instance. It queues an UnloadPartAction through the
 * configurator model for each displayed associated part, then one final action for the main
 * target. All the removal states share a single removed-id list, taken from the relationship's
 * compatibility target. The Single emits true after every action has been handed over, or the
 * first exception raised along the way.
 */
package app.configuration;

import app.caldaro.ProjectController;
import app.configurator3.ConfiguratorController;
import app.scene5.AddPartState;
import app.scene5.RemovePartState;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance;
import com.talrerel.quadenix.core.model.objects.server.BasePart;
import util.AppUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;

public final class LinkedPartsSubscriber implements SingleOnSubscribe {
    public final AddPartState addingData;
    public final List associatedInstances;
    /**
     * Set to true by the constructor, and nothing else assigns it. It becomes the confirmed flag
     * of the final removal state.
     */
    public final boolean buildNew;
    public final ConfiguratorModel controller;
    public final BasePart loadingPart;
    public final ConfiguratorController scope;

    public LinkedPartsSubscriber(AddPartState addPartState, ConfiguratorController configuratorController, BasePart basePart, List list, ConfiguratorModel configuratorModel) {
        this.addingData = addPartState;
        this.scope = configuratorController;
        this.loadingPart = basePart;
        this.associatedInstances = list;
        this.controller = configuratorModel;
        this.buildNew = true;
    }

    @Override
    public final void subscribe(SingleEmitter emitter) {
        AddPartState addPartState = this.addingData;
        ConfiguratorController configuratorController = this.scope;
        BasePart basePart = this.loadingPart;
        boolean buildNew = this.buildNew;
        List list = this.associatedInstances;
        ConfiguratorModel configuratorModel = this.controller;
        AppUtils.checkNotNullParam(addPartState, "$addingData");
        AppUtils.checkNotNullParam(configuratorController, "$this_removeLinkedParts");
        AppUtils.checkNotNullParam(basePart, "$loadingPart");
        AppUtils.checkNotNullParam(list, "$associatedInstances");
        AppUtils.checkNotNullParam(configuratorModel, "this$0");
        try {
            // Every lookup below uses this instance id, taken from the adding state's working
            // configuration.
            long instanceId = addPartState.getWorkingConfig().instanceId();
            ProjectController projectController = configuratorController.getProjectController();
            PartInstance relationship = basePart.relationship();
            AppUtils.checkNotNull(relationship, "loadingPart.relationship()");
            // This is the accessory displayed for the loading part's own relationship, or null. It
            // decides which part the final removal targets.
            BasePart findDisplayedPart = projectController.findDisplayedPart(instanceId, relationship, ConfigurationPartType.accessory, false);
            // A one-element list holding the relationship's compatibility target id, shared by
            // every removal state built here.
            List removedIds = kotlin.collections.CollectionsKt.listOf(basePart.relationship().compatibility().targetId);
            Set seenInstances = new LinkedHashSet<>();
            // Unload every displayed associated part first, then the loading part itself
            for (Object next : list) {
                ProjectController projectController2 = configuratorController.getProjectController();
                BasePart findDisplayedPart2 = projectController2.findDisplayedPart(instanceId, (PartInstance) next, ConfigurationPartType.accessory, false);
                seenInstances.add(next);
                // An associated instance with no displayed accessory is skipped, so no unload is
                // queued for it.
                if (findDisplayedPart2 != null) {
                    // If nothing was displayed for the relationship, the first displayed
                    // associated part becomes the final target. Example: the relationship lookup
                    // returns null and the associated instances are displayed as P then Q; P
                    // becomes the target of the final removal.
                    if (findDisplayedPart == null) {
                        findDisplayedPart = findDisplayedPart2;
                    }
                    RemovePartState removePartState2 = new RemovePartState(addPartState);
                    removePartState2.setPart(findDisplayedPart2);
                    removePartState2.setChooserItem(null);
                    removePartState2.setRemovedIds(removedIds);
                    // Each per-part removal is built with hasChanges false and confirmed true,
                    // unlike the final removal below.
                    removePartState2.setHasChanges(false);
                    removePartState2.setConfirmed(true);
                    configuratorModel.runWithController(new UnloadPartAction(configuratorModel, removePartState2, true));
                }
            }
            RemovePartState removePartState3 = new RemovePartState(addPartState);
            removePartState3.setRemovedIds(removedIds);
            // If there is no displayed match at all, the final removal falls back to the loading
            // part itself.
            if (findDisplayedPart == null) {
                findDisplayedPart = basePart;
            }
            removePartState3.setPart(findDisplayedPart);
            removePartState3.setChooserItem(null);
            // Only this last removal is flagged as having changes, and its confirmation comes from
            // buildNew.
            removePartState3.setHasChanges(true);
            removePartState3.setConfirmed(buildNew);
            configuratorModel.runWithController(new UnloadPartAction(configuratorModel, removePartState3, true));
            // Success is emitted once every UnloadPartAction has been passed to runWithController.
            // Whether those actions have finished by then depends on runWithController.
            Boolean result = Boolean.TRUE;
            emitter.onSuccess(result);
        } catch (Exception e) {
            emitter.onError(e);
        }
    }
}
