/*
 * Each engine builds and tracks one kind of component, identified by the int from
 * getComponentType. create makes a component only when a request's key id matches that type and
 * the entity lacks it, and it keeps every non-null result in components. removeFrom detaches this
 * engine's component from one entity, and dispose releases all tracked components. Requests pair
 * an entity with a key, so a registry can offer the same request to every engine and only the
 * matching one responds.
 */
package ecs;

import collection.InnerArray;
import event.Factory;
import exception.ContextException;
import app.model.loader.ModelHelpers;

public abstract class Engine<Key extends Engine.EngineKey, Value extends Component2> implements Factory<Engine.EngineRequest,Value> {

    public final InnerArray<Value> components = new InnerArray<>();

    public abstract int getComponentType();

    public abstract int[] getDependencies();

    public abstract Value createComponent(Entity parent, Key key);

    // Creates a component only when the key targets this engine and the entity does not have one yet.
    @Override
    public Value create(EngineRequest o) {
        Value result = null;
        final Entity parent = o.entity;
        final EngineKey key = o.key;

        // key.id is an Integer that is unboxed for the comparison. For example, an engine of type
        // 3 given key id 3 and an entity without component 3 builds one; any other combination
        // returns null.
        if ((getComponentType() == key.id) && !parent.hasComponent(key.id)) {
            // The cast to Key is unchecked under erasure, so a key of the wrong subclass is not
            // caught here but wherever createComponent uses it.
            final Value component = createComponent(o.entity,(Key) o.key);

            if (component != null) {
                components.add(component);
            }

            result = component;
        }

        return result;
    }

    public void dispose() {
        for (Component2 component : components) {
            component.dispose();
        }

        components.clear();
    }

    public void removeFrom(Entity parent) {
        if (parent.hasComponent(getComponentType())) {
            final Component2 component = parent.getComponent(getComponentType());

            // Because of short-circuit evaluation, the list removal runs only if the entity
            // dropped the component, and dispose runs only when both removals succeed.
            if (parent.removeComponent(getComponentType()) && components.remove(component)) {
                component.dispose();
            }
        }
    }

    public static class EngineException extends ContextException {

        public EngineException(Class<? extends Engine> context, String message, Throwable cause) {
            super(context, message, cause);
        }

        public final static class ComponentCreationException extends EngineException {

            public ComponentCreationException(Class<? extends Engine> context, Class<? extends Component2> component, Throwable cause) {
                super(context, ModelHelpers.newBuilderFrom("An error occured during the creation of a "
                ).append(component.getSimpleName()).append(" component:").toString(), cause);
            }
        }
    }

    public final static class EngineRequest {
        public final EngineKey key;
        public final Entity entity;

        public EngineRequest(EngineKey key, Entity entity) {
            this.key = key;
            this.entity = entity;
        }
    }

    public static class EngineKey {
        public final Integer id;

        public EngineKey(Integer id) {
            this.id = id;
        }
    }
}
