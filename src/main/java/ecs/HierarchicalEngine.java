/*
 * Extends an engine with a raw list of child engines that it drives and disposes. update first
 * calls preUpdate on each child in list order, then this engine's onUpdate, then each child's
 * update. dispose releases this engine's own components before its children. A child component
 * pairs a wrapped component with the child engine that owns it.
 */
package ecs;

import collection.InnerArray;
import app.render4.Spatial;

public abstract class HierarchicalEngine<Key extends Engine.EngineKey, Value extends Component2> extends Engine<Key,Value> {
    /**
     * Raw list; every element must be a ChildEngine, or the casts in dispose and update throw
     * ClassCastException.
     */
    public final InnerArray children = new InnerArray<>();

    @Override
    public void dispose() {
        // Clearing children after disposing them means a second dispose call does not dispose the
        // same children again.
        super.dispose();

        for (Object child : children) {
            ((ChildEngine)child).dispose();
        }

        children.clear();
    }
    public abstract void onUpdate(Spatial spatial,boolean isOrthographic) ;

    // Children are notified before this engine updates, then updated afterwards in reverse order.
    public final void update(Spatial spatial, boolean isOrthographic) {
        for (Object child : children) {
            ((ChildEngine)child).preUpdate(spatial);
        }

        onUpdate(spatial,isOrthographic);

        // Pre-decrementing walks from the last index down: a size of 3 visits 2, 1 and 0, and an
        // empty list runs no iterations.
        for (int index = children.size; --index >= 0; ) {
            ((ChildEngine)children.get(index)).update(spatial);
        }
    }

    public static abstract class ChildEngine<Key extends Engine.EngineKey, Value extends ChildComponent> extends Engine<Key, Value> {
        public abstract void update(Spatial spatial);

        public abstract void preUpdate(Spatial spatial);
    }

    public static abstract class ChildComponent<Value extends Component2, Parent extends ChildEngine> implements Component2 {
        public final Value component;
        public final Parent parent;

        public ChildComponent(Parent parent, Value component) {
            this.component = component;
            this.parent = parent;
        }
    }
}
