/*
 * Resolves engines by integer type and routes entity components through them. Factories sit in a
 * static list indexed by registration order, while created engines live in one lazily created
 * registry instance. lookup, obtain and requireEngine resolve an engine from its factory, first
 * checking the current dependency path for cycles, then resolving each declared dependency in
 * turn. buildEntity offers one request to every engine already created and adds what comes back to
 * the entity. findEngine and the removal helpers search only existing engines and create none.
 */
package ecs;

import collection.InnerArray;
import event.Factory;
import exception.ContextException;
import app.model.loader.ModelHelpers;
import app.scene7.SceneCommand;
import frame.FrameEvents;

public final class EngineRegistry implements Factory<Integer, Engine<?,?>> {

    public final static class EngineHolder {

        public static EngineRegistry instance;

        public static EngineRegistry getInstance() {
            if (instance == null) {
                instance = new EngineRegistry();
                // The callback is added each time a new instance is made, including after shutdown
                // clears it.
                FrameEvents.RenderEvents.addCallback(SceneCommand.START);
            }

            return instance;
        }

        private static void resetInstance() {
            EngineRegistry.disposeAll(instance);
            instance = null;
        }

        public static void shutdown() {
            resetInstance();
        }
    }

    public static void disposeAll(EngineRegistry instance) {
        for (Engine<?,?> engine : instance.engines) {
            engine.dispose();
        }

        instance.engines.clear();
    }

    public final static InnerArray engineFactories = new InnerArray<>();

    public final InnerArray<Engine<?, ?>> engines = new InnerArray<>();

    public EngineRegistry() {
    }

    public interface EngineFactory {
        Engine<?, ?> create(EngineRegistry registry);
    }

    // Returns the index under which the factory was registered.
    public static int register(EngineFactory factory) {
        engineFactories.add(factory);

        // The first registration returns 0 and the second returns 1. resolveEngine later uses this
        // index as the factory lookup key.
        return engineFactories.size - 1;
    }

    public static void removeEngineComponent(Entity parent, int componentId) {
        final Engine<?,?> engine = findEngine(componentId);

        if (engine != null) {
            engine.removeFrom(parent);
        }
    }

    public static void removeAllComponents(Entity parent) {

        for (Engine<?, ?> engine : EngineHolder.getInstance().engines) {
            engine.removeFrom(parent);
        }
    }

    public static <E extends Engine<?, ?>> E findEngine(final int id) {
        // Only engines already created are searched, so a type that was never resolved yields
        // null, even when a factory exists for it.
        for (final Engine<?, ?> engine : EngineHolder.getInstance().engines) {

            if (engine.getComponentType() == id) {

                return (E) engine;
            }
        }

        return null;
    }

    /** The engine registered under id, as lookup: created with its dependencies on first use. */
    public static <E extends Engine<?, ?>> E obtain(final int id) {
        return (E) lookup(id);
    }

    public static <E extends Engine<?, ?>> E requireEngine(final int id) {
        return (E) lookup(id);
    }

    /** Adds the component the key asks for to the entity, as buildEntity. */
    public static Entity attach(final Entity parent, final Engine.EngineKey key) {
        return buildEntity(parent, key);
    }

    /** Removes (and disposes) every component of the entity. */
    public static void destroyEntity(final Entity parent) {
        removeAllComponents(parent);
    }

    public static Entity buildEntity(final Entity parent, final Engine.EngineKey key) {
        final Engine.EngineRequest request = new Engine.EngineRequest(key,parent);

        // Every engine sees the request, but only the one whose type equals the key id returns a
        // component. An engine that has not been created yet contributes nothing.
        for (final Engine<?,?> engine : EngineHolder.getInstance().engines) {
            final Component2 component = engine.create(request);

            if (component != null) {
                parent.addNewComponent(component);
            }
        }

        return parent;
    }

    public static Entity createEntity(Engine.EngineKey key) {
        // The SimpleEntity constructor has already offered its own two keys to the registry, and
        // this call then adds the component for the requested key.
        final Entity entity = new SimpleEntity(null);

        buildEntity(entity, key);

        return entity;
    }

    public static Engine<?, ?> lookup(Integer id) {
        final EngineRegistry instance = EngineHolder.getInstance();

        return instance.create(id);
    }

    @Override
    public final Engine<?, ?> create(Integer id) {
        // Only the upper bound is checked. With three factories, id 3 throws UnknownKeyException,
        // while ids 0 to 2 proceed.
        if (engineFactories.size <= id) {
            throw new Factory.FactoryException.UnknownKeyException(id);
        }

        // Each top-level lookup starts with an empty path, so cycle detection covers only one
        // resolution chain.
        return resolveEngine(id,new InnerArray<>());
    }

    // Returns the engine of the given type, creating it and its dependencies on first use.
    public final Engine<?,?> resolveEngine(int type, final InnerArray<Integer> dependencies) {

        // The list holds the types on the current dependency path, so a type reached again on
        // that path counts as recursion.
        for (Integer dependency : dependencies) {
            if (dependency.equals(type)) {

                for (Engine<?,?> engine : engines) {
                    if (engine.getComponentType() == type) {

                        throw new RecursiveDependencyException(engine.getClass());
                    }
                }
            }
        }

        for (Engine<?, ?> engine : engines) {
            if (engine.getComponentType() == type) {
                return engine;
            }
        }

        // The type is used both as the factory index and as the value compared with
        // getComponentType above.
        final Engine<?, ?> engine = ((EngineFactory)engineFactories.get(type)).create(EngineRegistry.EngineHolder.getInstance());

        // The engine must be listed before its dependencies resolve, because the cycle check needs
        // it in engines to throw. Without that, a cycle would keep creating engines. For example,
        // if A needs B and B needs A, A's path is [A], and B is resolved with [A, B]. A then
        // reappears on that path and the exception names A's class.
        engines.add(engine);
        dependencies.add(engine.getComponentType());

        for (int dependency : engine.getDependencies()) {
            // Each dependency gets its own copy of the path, so sibling branches do not see each
            // other. If B and C both need D, the second visit finds D already in engines and
            // returns it without error.
            final InnerArray<Integer> path = new InnerArray<>();
            for (Integer visited : dependencies) {
                path.add(visited);
            }
            resolveEngine(dependency,path);
        }

        return engine;
    }

    public static class EngineRegistryException extends ContextException {

        public EngineRegistryException(String message) {
            super(EngineRegistry.class, message);
        }
    }

    public final static class RecursiveDependencyException extends EngineRegistryException {


        public RecursiveDependencyException(Class<? extends Engine> engineClass) {
            super(ModelHelpers.newBuilderFrom("The ").append(engineClass.getSimpleName()
            ).append(" Engine have recursive dependencies").toString());
        }
    }
}
