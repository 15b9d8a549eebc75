/*
 * Turns each material of a loaded model into a MaterialNode and collects them, in source order, as
 * children of one RenderGroup keyed by the model's asset key. Each material's shading model picks
 * the PBR or the legacy converter to fill its node, and both converters receive the model's
 * version.
 */
package model.convert;

import app.asset2.AssetKey;
import collection.InnerArray;
import exception.ContextException;
import material.GltfMaterial;
import app.model.loader.ModelHelpers;
import app.model.loader.ModelLoader;
import app.material.MaterialNode;
import app.material.RenderGroup;
import model.Model2;
import app.texture.TextureLoader;

@SuppressWarnings("unchecked")
public final class MaterialDataConverter implements ModelLoader.TypedModelLoader<RenderGroup> {

   public static final class MaterialConversionException extends ContextException {
      public MaterialConversionException(Model2 data, Throwable error) {
         super(ModelLoader.TypedModelLoader.class, ModelHelpers.newBuilderFrom("An error happened during the conversion of the material ").append(data.key.name).toString(), error);
      }
   }

   @Override
   public final RenderGroup convert(Model2 data, final TextureLoader scripts) {
      RenderGroup result = new RenderGroup(data.key);

      try {
         for (final GltfMaterial material: data.materials) {
            AssetKey key = data.key;
            int gameVersion = data.getVersion();

            MaterialNode localMaterial = new MaterialNode(key);

            // A material without names gets a one-element list holding "material", so every node
            // carries at least one name.
            if (null != material.names) localMaterial.names = material.names;
            else {
               localMaterial.names = new InnerArray<>(1);
               localMaterial.names.add("material");
            }

            if (material.shadingModel == GltfMaterial.ShadingModel.PBR)
               PbrMaterialConverter.convert(material, scripts, localMaterial, gameVersion);
            else LegacyMaterialConverter.convert(material, scripts, localMaterial, gameVersion);

            localMaterial.label = data.key.name;
            result.children.add(localMaterial);
         }

         return result;
      }
      catch (ContextException e) {
         // Any ContextException from a converter abandons the whole group; it is wrapped with the
         // model's key name, so no partial group is returned.
         throw new MaterialConversionException(data, e);
      }
   }
}
