/*
 * Checkbox listener tied to one accessory instance in one configuration, both identified by ids
 * fixed at construction. On a toggle it stores the opaque state on that instance and tells the
 * configurator's listener that the accessory's visibility changed. It then reports the
 * configuration as changed project content.
 */
package app.chooser.listeners;

import android.widget.CompoundButton;

import kotlin.collections.EmptyList;

import kotlin.collections.CollectionsKt;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.configurator2.AppController;

import app.caldaro.ProjectController;

public final class OpaqueToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final long configurationId;
    public final long instanceId;

    public OpaqueToggleListener(long configurationId, long instanceId) {
        this.configurationId = configurationId;
        this.instanceId = instanceId;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean opaque) {
        long configurationId = this.configurationId;
        long instanceId = this.instanceId;
        ProjectController data = AppController.Companion.getInstance().data();
        Configuration configuration = data.getProjectState().findConfiguration(configurationId);
        // If the configuration is no longer in the project state, the toggle is ignored and no
        // listener is notified.
        if (configuration != null) {
            configuration.instanceState(instanceId).setOpaque(opaque);
            AppController.Companion.getInstance().configurator().getMData().getListener().onAccessoryVisibilityChanged(configurationId, instanceId);
            Project project = data.getProjectState().getProject();
            EmptyList empty = EmptyList.INSTANCE;
            // Only the toggled configuration appears in the changed list; the lists on either side
            // of it are empty.
            data.getListener().onProjectContentChanged(project, false, empty, CollectionsKt.listOf(configuration), empty, false, true);
        }
    }
}
