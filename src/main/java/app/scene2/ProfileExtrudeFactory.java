/*
 * Builds an extruded mesh from a profile, a depth and a label. createAsset makes a model asset key
 * with a fixed name, gets an ElementFactory through a ServiceRegistry, creates the Renderer, and
 * stores it in the scene's ResourceCache under that key before returning the key.
 */
package app.scene2;

import app.asset2.AssetKey;
import app.asset2.TypedAsset;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import app.math.vector.Vector32;
import app.util.Alphabet;
import app.render3d.EnvironmentProgram;
import app.scene.factory.ElementFactory;
import registry.ServiceRegistry;
import collection.InnerArray;
import ecs.Entity;
import render2.Renderer;
import util.AppUtils;

/// Creates a profile-extruded mesh asset and stores it in the scene's resource cache
public final class ProfileExtrudeFactory extends EnvironmentProgram.EnvironmentKey {
                   public final InnerArray<Vector32> profile;
                 public final float depth;
                 public final String label;

    public ProfileExtrudeFactory(InnerArray<Vector32> profile, float depth, String label) {
        this.profile = profile;
        this.depth = depth;
        this.label = label;
    }

    public AssetKey createAsset( Entity scene) {
        TypedAsset asset = TypedAsset.modelAsset(Alphabet.of("internal_profileExtruded"),null,true);
        ServiceRegistry servicesRegistry = AppUtils.createInstance(ServiceRegistry.class);
        // The factory is looked up by the ElementFactory class and the result of create is cast,
        // so a missing or mismatched registration fails here at runtime.
        ElementFactory elementFactory = (ElementFactory) servicesRegistry.factories.get(ElementFactory.class).create();

        Renderer element = elementFactory.create(asset,this.profile, this.depth, this.label);
        // The component under ResourceModule.TYPE_ID is cast to ResourceCache, so the scene must
        // hold one there.
        ResourceCache assetCache = (ResourceCache) scene.getComponent(ResourceModule.TYPE_ID);
        assetCache.put(asset, element);
        
        return asset;
    }

}
