/*
 * Registers a GroupFactory, backed by a MeshMerger, and an ElementFactory, backed by an
 * ExtrusionModelFactory, in the inherited factories map. Each instance is built once in the
 * constructor, so every lookup gets the same object.
 */
package app.factory;

import extrusion.ExtrusionModelFactory;
import app.scene.factory.ElementFactory;
import app.scene.factory.GroupFactory;
import app.mesh.MeshMerger;
import registry.ServiceRegistry;

public final class ProviderRegistry extends ServiceRegistry {

    public ProviderRegistry() {
        GroupFactory groupFactory = new MeshMerger();
        ElementFactory elementFactory = new ExtrusionModelFactory();
        // The lambdas capture the instances, so the provide methods only hand them back.
        ServiceRegistry.Provider groupProvider = () -> provideGroupFactory(groupFactory);
        factories.put(GroupFactory.class, groupProvider);
        ServiceRegistry.Provider elementProvider = () -> provideElementFactory(elementFactory);
        factories.put(ElementFactory.class, elementProvider);
    }

    private static GroupFactory provideGroupFactory(GroupFactory groupFactory) {
        return groupFactory;
    }

    private static ElementFactory provideElementFactory(ElementFactory elementFactory) {
        return elementFactory;
    }
}
