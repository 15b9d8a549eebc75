/*
 * ECS engine that creates one TransformComponent per entity and declares no engine dependencies.
 * Its componentId comes from registering a factory with EngineRegistry during class
 * initialisation.
 */
package app.scene.transform;

import ecs.Component2;
import ecs.Engine;
import ecs.EngineRegistry;
import ecs.Entity;

public final class TransformEngine extends Engine {
    public static final int[] emptyIndices = new int[0];
    /**
     * The registered id serves as this engine's component type and as the key TransformComponent
     * uses to find a parent's transform.
     */
    public static final int componentId = EngineRegistry.register(new EngineRegistry.EngineFactory() {
        @Override // ecs.EngineRegistry.EngineFactory
        public final Engine create(EngineRegistry engineRegistry) {
            return new TransformEngine();
        }
    });

    @Override // ecs.Engine
    public Component2 createComponent(Entity entity, Engine.EngineKey engineKey) {
        return new TransformComponent(entity);
    }

    @Override // ecs.Engine
    public final int[] getDependencies() {
        return emptyIndices;
    }

    @Override // ecs.Engine
    public final int getComponentType() {
        return componentId;
    }
}
