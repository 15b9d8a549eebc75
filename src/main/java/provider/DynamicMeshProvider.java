/*
 * Supplies an entity's asset by wrapping the held DynamicMesh in a fresh AssetGroup, labelled
 * through Alphabet.of("DynamicMesh"), on each call; the owner entity is not used.
 */
package provider;

import app.asset2.AssetGroup;
import app.asset2.AssetKey;
import ecs.Entity;
import app.util.Alphabet;
import shape.DynamicMesh;
import app.render3d.EnvironmentProgram;

public final class DynamicMeshProvider extends EnvironmentProgram.EnvironmentKey {
   public final DynamicMesh meshBuilder;

   public DynamicMeshProvider(DynamicMesh meshBuilder) {
      this.meshBuilder = meshBuilder;
   }

   @Override
   public final AssetKey createAsset(Entity owner) {
      return new AssetGroup(Alphabet.of("DynamicMesh"), this.meshBuilder);
   }
}
