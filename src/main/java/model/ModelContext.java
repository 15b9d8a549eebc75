/*
 * Holds per-model loading state: one texture info, lists of texture sets, vectors, point lights
 * and directional lights, and an AssetKey built from the model key at construction, stored in the
 * field named meshes.
 */
package model;

import app.asset2.AssetKey;
import collection.InnerArray;
import light.LightSet;
import texture.GltfTexture;
import texture.TextureSet;
import app.math.vector.Vector32;

public final class ModelContext {
   public GltfTexture info;
   public final InnerArray<TextureSet> textures = new InnerArray<>(3);
   public final InnerArray<Vector32> vectors = new InnerArray<>();
   public final InnerArray<LightSet.PonctualLight> lights = new InnerArray<>();
   public final InnerArray<LightSet.DirectionalLight> cameras = new InnerArray<>();
   public final AssetKey meshes;

   public ModelContext(AssetKey modelKey) {
      this.meshes = new AssetKey(modelKey);
   }
}
