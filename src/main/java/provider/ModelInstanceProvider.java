/*
 * Turns a list of scene nodes and one Matrix42 into a group asset for an entity, then registers
 * that asset in the entity's resource cache before returning its key.
 */
package provider;

import app.asset2.AssetKey;
import app.cache.ResourceCache;
import app.cache.ResourceModule;
import collection.InnerArray;
import ecs.Entity;
import app.scene.factory.GroupFactory;
import asset.AssetHandle;
import math.Matrix42;
import shape.ModelPart;
import app.render3d.EnvironmentProgram;
import scene.node.Node2;
import registry.ServiceRegistry;
import util.AppUtils;

public final class ModelInstanceProvider extends EnvironmentProgram.EnvironmentKey implements ModelPart {
   public final InnerArray<Node2> instances = new InnerArray<>();
   public final Matrix42 context = new Matrix42();

   @Override
   public final AssetKey createAsset(Entity entity) {
      // The group factory is fetched from the service registry on every call. The handle is stored
      // under its own key in the component looked up by ResourceModule.TYPE_ID, so the entity is
      // expected to carry that cache.
      GroupFactory groupFactory = (GroupFactory)AppUtils.createInstance(ServiceRegistry.class).factories.get(GroupFactory.class).create();
      AssetHandle handle = groupFactory.create(this.instances, this.context);
      ((ResourceCache)entity.getComponent(ResourceModule.TYPE_ID)).put(handle.getKey(), handle);
      return handle.getKey();
   }
}
