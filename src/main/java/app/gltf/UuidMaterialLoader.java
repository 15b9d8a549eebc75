/*
 * Builds Phong materials from a JSON document whose texture slots name textures by string key in a
 * "textures" object rather than by array index. Each material is named by its uuid and gets
 * optional diffuse, opacity, specular and shininess values, a transparency flag and up to five
 * texture slots. createTextureInfo then describes every texture as a byte range of the model's
 * current pack stream, labelled by the texture's uuid.
 */
package app.gltf;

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
import source.TextureSource;

public final class UuidMaterialLoader extends GltfTextureLoaderBase {

    @Override
    public InnerArray loadMaterials(Object dataContent, DataSource source, int rootElement) {
        JsonObject jsonObject = (JsonObject)dataContent;
        ModelData modelData = (ModelData) source;

        InnerArray<GltfMaterial> gltfMaterials = new InnerArray<>();
        JsonValue2 materials = jsonObject.find("materials");
        if(materials!=null){
            for (JsonValue2 item:materials.asArray()) {
                JsonObject mats = (JsonObject) item.asObject();
                GltfMaterial gltfMaterial = new GltfMaterial(GltfMaterial.ShadingModel.PHONG);
                // The material name is the uuid alone, with no positional suffix, so a missing
                // uuid gives an empty name and two materials can share a name.
                String matName = mats.getString("uuid","");
                gltfMaterial.names.add(matName);

                JsonValue2 color = mats.find("diffuseColor");
                if(color!=null){
                    Color2 diffuseColor = new Color2(ModelHelpers.readFloat(color,0),ModelHelpers.readFloat(color,1),ModelHelpers.readFloat(color,2),1);
                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(diffuseColor));
                }
                JsonValue2 opacity = mats.find("opacity");
                if(opacity!=null){
                    gltfMaterial.properties.put(MaterialUsage.OPACITY_USAGE,new GltfMaterial.FloatValue(opacity.asFloat()));
                }
                // The transparent flag is stored for every material, unlike the optional fields
                // around it.
                gltfMaterial.properties.put(MaterialUsage.ALPHA_MASK_USAGE,new GltfMaterial.BooleanProperty(mats.getBoolean("transparent")));
                JsonValue2 specular = mats.find("specularColor");
                if(specular!=null){
                    // Each specular component is halved, so [1.0, 0.6, 0.2] becomes (0.5, 0.3,
                    // 0.1), with alpha fixed at 1.
                    Color2 specularColor = new Color2(specular.asArray().get(0).asFloat()/2,specular.asArray().get(1).asFloat()/2,specular.asArray().get(2).asFloat()/2,1);
                    gltfMaterial.properties.put(MaterialUsage.SPECULAR_USAGE,new GltfMaterial.ColorValue(specularColor));
                }
                JsonValue2 shininess = mats.find("shininess");
                if(shininess!=null&&!(mats.getBoolean("shininessInSpecMap"))){
                    // Divided by 255, so 153 becomes 0.6; skipped when shininessInSpecMap is set.
                    gltfMaterial.properties.put(MaterialUsage.SHININESS_USAGE,new GltfMaterial.FloatValue(shininess.asFloat()/255.0f));
                }

                JsonValue2 uv0Operator = mats.find("uv0Operator");
                JsonValue2 uv1Operator = mats.find("uv1Operator");
                Matrix32 uv0Transform = null;
                Matrix32 uv1Transform = null;
                if(uv0Operator!=null){
                    // Operators are passed as objects here, so createUvTransform receives the
                    // object form of each operator.
                    uv0Transform =createUvTransform(uv0Operator.asObject());
                }
                if(uv1Operator!=null){
                    uv1Transform =createUvTransform(uv1Operator.asObject());
                }

                // An empty string means no map; a non-empty value is a key looked up in the
                // "textures" object, which must exist and contain that key.
                String diffuseMapKey = mats.getString("diffuseMap","");
                if(!diffuseMapKey.isEmpty()){
                    JsonValue2 textures = jsonObject.find("textures");
                    JsonValue2 diffuseTexture = textures.asObject().find(diffuseMapKey);

                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) diffuseTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                    // Stored after the diffuse color under the same key, so a textured material
                    // carries Color2(1) instead of the listed color.
                    gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(new Color2(1)));
                }

                // Light maps are the only slot read with uv1Transform and UV index 1.
                String lightMap = mats.getString("lightMap","");
                if(!lightMap.isEmpty()){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 lightMapTexture = texture.asObject().find(lightMap);
                    gltfMaterial.properties.put(MaterialUsage.AMBIENT_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) lightMapTexture.asObject(),jsonObject,uv1Transform,1,modelData)));
                }

                String envMap = mats.getString("envMap","");
                if(!envMap.isEmpty()){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 envMapTexture = texture.asObject().find(envMap);
                    // The environment map becomes the reflection texture, with no UV transform.
                    gltfMaterial.properties.put(MaterialUsage.REFLECTION_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) envMapTexture.asObject(),jsonObject,null,0,modelData)));
                }

                String normalMap = mats.getString("normalMap","");
                if(!normalMap.isEmpty()){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 normalMapTexture = texture.asObject().find(normalMap);
                    gltfMaterial.properties.put(MaterialUsage.NORMAL_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) normalMapTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                }

                // Specular and normal maps share uv0Transform and UV index 0 with the diffuse map.
                String specularMap = mats.getString("specularMap","");
                if(!specularMap.isEmpty()){
                    JsonValue2 texture = jsonObject.find("textures");
                    JsonValue2 specularMapTexture = texture.asObject().find(specularMap);
                    gltfMaterial.properties.put(MaterialUsage.SPECULAR_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                            createTextureInfo((JsonObject) specularMapTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                }
                // Materials keep the order of the input array.
                gltfMaterials.add(gltfMaterial);
            }
        }
        return gltfMaterials;
    }

    @Override
    public final GltfTexture createTextureInfo(JsonObject textureInfoObject,JsonObject jsonObject, Matrix32 uvTransform,int uvIndex,ModelData modelData) {
        GltfTexture gltfTexture = super.createTextureInfo(textureInfoObject, jsonObject, uvTransform, uvIndex,modelData);
        TextureSource.EmbeddedImage embeddedImage = new TextureSource.EmbeddedImage();
        // All textures take their bytes from modelData.streams[modelData.packIndex]. Only offset
        // and size vary per texture, and both default to 0.
        embeddedImage.stream = (modelData.streams[modelData.packIndex]);
        embeddedImage.offset = (textureInfoObject.getInt("offset",0));
        embeddedImage.length = (textureInfoObject.getInt("size",0));
        // With uuid "t1", offset 0 and size 512, the uri is "t1__offset:0;length:512"; the name is
        // the bare uuid.
        gltfTexture.uri = textureInfoObject.getString("uuid","")+"__offset:"+embeddedImage.offset+";length:"+embeddedImage.length;
        gltfTexture.name = textureInfoObject.getString("uuid","");
        // A missing format defaults to "jpg".
        embeddedImage.format = textureInfoObject.getString("format","jpg");
        gltfTexture.image = embeddedImage;
        return gltfTexture;
    }
}
