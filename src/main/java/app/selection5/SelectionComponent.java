/*
 * Tracks whether one representation is selected in each selection group by keeping one
 * SelectionState per group and moving it between the owning SelectionSystem's enabledStates and
 * selectedStates sets. The constructor registers every state as enabled. select moves a state into
 * the selected set and stores the arguments its draw uses. setEnabled adds or drops the unselected
 * states, and dispose removes the states from both sets.
 */
package app.selection5;

import collection.InnerArray;
import ecs.Entity;
import ecs.HierarchicalEngine;

import app.render3d.EnvironmentProgram;
import app.render3d.Representation3D;

import java.util.EnumMap;
import java.util.Map;

public final class SelectionComponent extends HierarchicalEngine.ChildComponent<Representation3D, SelectionSystem> {
    /**
     * Per-group record that the system's sets hold by reference; owner supplies the scene and
     * shader key every pass draws with, and arguments filter the draws that use drawFiltered.
     */
    public static final class SelectionState {
        public boolean selected;
        public final InnerArray<String> arguments = new InnerArray<>();
        public final Representation3D owner;

        public SelectionState(final Representation3D owner) {
            this.owner = owner;
        }
    }

    public final EnumMap<SelectionConfig.SelectionGroup, SelectionState> states =
            new EnumMap<>(SelectionConfig.SelectionGroup.class);
    public boolean enabled = true;

    public SelectionComponent(final SelectionSystem parent, final Entity representationEntity) {
        super(parent, (Representation3D) representationEntity.getComponent(
                EnvironmentProgram.stencilKey));

        // SelectionSystem's constructor puts a set for every group into both maps, so get(group)
        // here does not return null.
        for (final SelectionConfig.SelectionGroup group : SelectionConfig.SelectionGroup.values()) {
            final SelectionState state = new SelectionState(component);
            states.put(group, state);
            parent.enabledStates.get(group).add(state);
        }
    }

    public final void select(final SelectionConfig.SelectionGroup group,
            final String... arguments) {
        final SelectionState state = states.get(group);

        // Only the first select moves the state; selecting again just replaces the arguments, and
        // since the system's sets are hash sets the state is not held twice.
        if (!state.selected) {
            parent.enabledStates.get(group).remove(state);
            parent.selectedStates.get(group).add(state);
            state.selected = true;
        }

        state.arguments.clear();

        // Without explicit arguments the representation's own assets are used.
        if (arguments.length > 0) {
            state.arguments.addArray(arguments);
        } else {
            state.arguments.addAllSafe(component.getAssetsFiltered());
        }
    }

    /**
     * Toggling only touches unselected states; selected ones stay in selectedStates either way,
     * and passing the current value changes no set.
     */
    public final void setEnabled(final boolean enabled) {
        if (enabled != this.enabled) {
            if (enabled) {
                for (final Map.Entry<SelectionConfig.SelectionGroup, SelectionState> entry :
                        states.entrySet()) {
                    if (!entry.getValue().selected) {
                        parent.enabledStates.get(entry.getKey()).add(entry.getValue());
                    }
                }
            } else {
                for (final Map.Entry<SelectionConfig.SelectionGroup, SelectionState> entry :
                        states.entrySet()) {
                    if (!entry.getValue().selected) {
                        parent.enabledStates.get(entry.getKey()).remove(entry.getValue());
                    }
                }
            }
        }
        this.enabled = enabled;
    }

    @Override
    public final void activate() {
    }

    @Override
    public final void deactivate() {
    }

    @Override
    public final void dispose() {
        for (final SelectionConfig.SelectionGroup group : SelectionConfig.SelectionGroup.values()) {
            parent.selectedStates.get(group).remove(states.get(group));
            parent.enabledStates.get(group).remove(states.get(group));
        }
    }

    @Override
    public final int getComponentId() {
        return SelectionSystem.SELECTION_STENCIL_KEY;
    }
}
