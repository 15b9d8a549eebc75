/*
 * Builds Phong materials from a JSON object whose "materials" entries refer to entries of a
 * "textures" array by integer index. Each material gets a name from its position, optional
 * diffuse, opacity, specular and shininess values, a transparency flag, and up to five texture
 * slots. Each slot resolves its texture through createTextureInfo, which extends the base texture
 * with a name and uri built from the entry's offset and size. UV transforms from uv0Operator and
 * uv1Operator are built once per material and passed to the slots that read UV set 0 or 1.
 */
package app.gltf;

import java.io.ByteArrayInputStream;

import app.json2.JsonObject;
import app.json2.JsonValue2;
import app.model.loader.ModelHelpers;
import collection.InnerArray;
import math.Matrix32;
import source.DataSource;
import source.ModelData;
import material.GltfMaterial;
import material.MaterialUsage;
import graphics.Color2;
import texture.GltfTexture;

/**
 * Each material entry is processed on its own, and the whole document object is passed to texture
 * creation so that texture indices can be resolved against its top-level arrays.
 */
public final class IndexedMaterialLoader extends GltfTextureLoaderBase {
    @Override
    public InnerArray loadMaterials(Object dataContent, DataSource source, int rootElement) {
        JsonObject jsonObject = (JsonObject)dataContent;
        ModelData modelData = (ModelData) source;

        InnerArray<GltfMaterial> gltfMaterials = new InnerArray<>();
        JsonValue2 materials = jsonObject.find("materials");
        if(materials!=null){
            // counter follows the entry's position in the array, so the third entry is named
            // "material-2"; it advances for every entry, including entries with no properties.
            int counter=0;
            for (JsonValue2 item:materials.asArray()) {
                JsonObject mats = (JsonObject) item.asObject();
                GltfMaterial gltfMaterial = new GltfMaterial(GltfMaterial.ShadingModel.PHONG);
                gltfMaterial.names.add("material-" + counter);

                JsonValue2 color = mats.find("diffuseColor");
                if(color!=null){
                    // Only the first three components are read and alpha is fixed at 1, so an
                    // entry [0.8,0.2,0.2] becomes an opaque color.
                    Color2 diffuseColor = new Color2(ModelHelpers.readFloat(color,0),ModelHelpers.readFloat(color,1),ModelHelpers.readFloat(color,2),1);
                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(diffuseColor));
                }
                JsonValue2 opacity = mats.find("opacity");
                if(opacity!=null){
                    gltfMaterial.properties.put(MaterialUsage.OPACITY_USAGE,new GltfMaterial.FloatValue(opacity.asFloat()));
                }
                // Unlike the optional fields around it, the transparent flag is stored for every
                // material, holding whatever getBoolean returns for the entry.
                gltfMaterial.properties.put(MaterialUsage.ALPHA_MASK_USAGE,new GltfMaterial.BooleanProperty(mats.getBoolean("transparent")));
                JsonValue2 specular = mats.find("specularColor");
                if(specular!=null){
                    Color2 specularColor = new Color2(ModelHelpers.readFloat(specular,0),ModelHelpers.readFloat(specular,1),ModelHelpers.readFloat(specular,2),1);
                    gltfMaterial.properties.put(MaterialUsage.SPECULAR_USAGE,new GltfMaterial.ColorValue(specularColor));
                }
                JsonValue2 shininess = mats.find("shininess");
                // Shininess is skipped when shininessInSpecMap is set; otherwise it is divided by
                // 255, so 51 becomes 0.2 and 255 becomes 1.0.
                if(shininess!=null&&!(mats.getBoolean("shininessInSpecMap"))){
                    gltfMaterial.properties.put(MaterialUsage.SHININESS_USAGE,new GltfMaterial.FloatValue(shininess.asFloat()/255.0f));
                }

                JsonValue2 uv0Operator = mats.find("uv0Operator");
                JsonValue2 uv1Operator = mats.find("uv1Operator");
                // Both transforms stay null when their operator is absent, and that null is what
                // the texture slots below receive.
                Matrix32 uv0Transform = null;
                Matrix32 uv1Transform = null;
                if(uv0Operator!=null){
                    uv0Transform =createUvTransform(uv0Operator);
                }
                if(uv1Operator!=null){
                    uv1Transform =createUvTransform(uv1Operator);
                }

                JsonValue2 diffuseMap = mats.find("diffuseMap");
                if(diffuseMap!=null){
                    // Map values are indices into the document's "textures" array, which must
                    // exist whenever any map key is present, because its result is dereferenced
                    // without a null check.
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 diffuseTexture = texture.asArray().get(diffuseMap.asInt());
                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) diffuseTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                    // This is put after the diffuseColor step under the same key, so a material
                    // with a diffuse map carries Color2(1) beside its texture instead of the
                    // listed color.
                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(new Color2(1)));
                }

                // The light map is the only slot bound to UV set 1 and uv1Transform; the diffuse,
                // normal and specular maps use set 0 with uv0Transform.
                JsonValue2 lightMap = mats.find("lightMap");
                if(lightMap!=null){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 lightMapTexture = texture.asArray().get(lightMap.asInt());
                    gltfMaterial.properties.put(MaterialUsage.AMBIENT_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) lightMapTexture.asObject(),jsonObject,uv1Transform,1,modelData)));
                }

                // The refraction ratio map is stored as the reflection texture and gets no UV
                // transform, only UV index 0.
                JsonValue2 refractionRatioMap = mats.find("refractionRatioMap");
                if(refractionRatioMap!=null){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 refractionRatioMapTexture = texture.asArray().get(refractionRatioMap.asInt());
                    gltfMaterial.properties.put(MaterialUsage.REFLECTION_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) refractionRatioMapTexture.asObject(),jsonObject,null,0,modelData)));
                }

                JsonValue2 normalMap = mats.find("normalMap");
                if(normalMap!=null){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 normalMapTexture = texture.asArray().get(normalMap.asInt());
                    gltfMaterial.properties.put(MaterialUsage.NORMAL_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) normalMapTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                }

                JsonValue2 specularMap = mats.find("specularMap");
                if(specularMap!=null){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 specularMapTexture = texture.asArray().get(specularMap.asInt());
                    gltfMaterial.properties.put(MaterialUsage.SPECULAR_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) specularMapTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                }
                gltfMaterials.add(gltfMaterial);
                counter++;
            }
        }
        return gltfMaterials;
    }

    @Override
    public final GltfTexture createTextureInfo(JsonObject textureInfoObject,JsonObject jsonObject, Matrix32 uvTransform,int uvIndex,ModelData modelData) {
        GltfTexture gltfTexture = super.createTextureInfo(textureInfoObject, jsonObject, uvTransform, uvIndex,modelData);
        ByteArrayInputStream stream = modelData.streams[modelData.packIndex];
        // offset and size are read without defaults, so every texture entry must have both.
        int offset = textureInfoObject.find("offset").asInt();
        int length = textureInfoObject.find("size").asInt();
        // Name and uri share one string built from the byte range, e.g. offset 40 and size 900
        // give "texture__offset:40;length:900".
        gltfTexture.name = gltfTexture.uri = "texture__offset:"+offset+";length:"+length;
        // no embedded image source is attached to the texture here
        textureInfoObject.getString("format","jpg");
        return gltfTexture;
    }
}
