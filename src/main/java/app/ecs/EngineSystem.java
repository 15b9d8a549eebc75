package app.ecs;

import ecs.Engine;
import ecs.Entity;
import ecs.SimpleEntity;

/**
 * An engine written with the system names: typeId, requiredComponents, instantiate and release
 * stand for Engine's component type, dependencies, component creation and disposal.
 */
public abstract class EngineSystem extends Engine<Engine.EngineKey, Component> {
    public abstract int typeId();

    public abstract int[] requiredComponents();

    public abstract Component instantiate(SimpleEntity entity, EngineKey key);

    /** Drops what the system holds besides its components. */
    public abstract void release();

    @Override
    public final int getComponentType() {
        return typeId();
    }

    @Override
    public final int[] getDependencies() {
        return requiredComponents();
    }

    @Override
    public final Component createComponent(final Entity parent, final EngineKey key) {
        return instantiate((SimpleEntity) parent, key);
    }

    @Override
    public void dispose() {
        super.dispose();
        release();
    }
}
