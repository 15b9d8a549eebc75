/*
 * Stores an entity's components in a HashMap keyed by component id, so each id maps to at most one
 * component. The constructor asks the registry for resource and transform components, and
 * requireComponent turns an absent id into a MissingComponentException.
 */
package ecs;

import java.util.HashMap;

import app.cache.ResourceModule;
import app.scene.transform.TransformEngine;

public class SimpleEntity implements Entity {
    public final HashMap<Integer, Component2> componentHashMap = new HashMap<>();

    private final Entity parent;

    public SimpleEntity(Entity parent) {
        this.parent = parent;

        // buildEntity consults only engines that already exist, so these components are attached
        // only if those engines were resolved earlier.
        EngineRegistry.buildEntity(this, new Engine.EngineKey(ResourceModule.TYPE_ID));
        EngineRegistry.buildEntity(this, new Engine.EngineKey(TransformEngine.componentId));
    }

    @Override
    public <ComponentType extends Component2> ComponentType requireComponent(int componentId) {
        final ComponentType component = getComponent(componentId);

        if (component == null) {
            throw new EntityException.MissingComponentException(componentId);
        }

        return component;
    }

    @Override
    public void addNewComponent(Component2 component) {
        // A component whose id is already present replaces the old entry, and the replaced
        // component is not disposed here.
        componentHashMap.put(component.getComponentId(), component);
    }

    @Override
    public <ComponentType extends Component2> ComponentType getComponent(int componentId) {
        return (ComponentType) componentHashMap.get(componentId);
    }

    @Override
    public boolean removeComponent(int componentId) {
        return componentHashMap.remove(componentId) != null;
    }

    @Override
    public boolean hasComponent(int componentId) {
        return componentHashMap.containsKey(componentId);
    }

    @Override
    public Entity getParent() {
        return parent;
    }
}
