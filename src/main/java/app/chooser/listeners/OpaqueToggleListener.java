package app.chooser.listeners;

import android.widget.CompoundButton;

import kotlin.collections.EmptyList;

import kotlin.collections.CollectionsKt;

import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.configurator2.AppController;

import data.DataStore;

/**
 * Sets the checkbox state as the opacity of one instance in one configuration, using the ids
 * captured when the listener is created.
 */
public final class OpaqueToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final long configurationId;
    public final long instanceId;

    public OpaqueToggleListener(long j, long j2) {
        this.configurationId = j;
        this.instanceId = j2;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        long configurationId = this.configurationId;
        long instanceId = this.instanceId;
        DataStore data = AppController.Companion.getServices().data();
        Configuration configuration = data.projectState.configuration(configurationId);
        // A configuration that is gone from the project state makes the toggle a no-op, and no
        // events fire.
        if (configuration != null) {
            configuration.instanceState(instanceId).setOpaque(z);
            // The state is written first, then the instance event and then the project-wide event
            // go out.
            data.events.instanceChanged(configurationId, instanceId);
            DataStore.Events events = data.events;
            Project project = data.projectState.project;
            EmptyList empty = EmptyList.INSTANCE;
            DataStore.Events.DefaultImpls.projectChanged$default(events, project, false, empty, CollectionsKt.listOf(configuration), empty, false, true, 32, null);
        }
    }
}
