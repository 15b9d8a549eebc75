/*
 * Hands back the asset key given at construction for any entity, so all entities using this
 * provider share that mesh asset.
 */
package provider;

import app.asset2.AssetKey;
import ecs.Entity;
import app.render3d.EnvironmentProgram;

public final class StaticMeshProvider extends EnvironmentProgram.EnvironmentKey {
   public final AssetKey mesh;

   public StaticMeshProvider(AssetKey meshKey) {
      this.mesh = meshKey;
   }

   @Override
   public final AssetKey createAsset(Entity owner) {
      return this.mesh;
   }
}
