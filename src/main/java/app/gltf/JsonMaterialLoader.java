/*
 * Converts a JSON scene description into Phong materials, where each "materials" entry has a type
 * and only the Phong type is given colors, shininess and texture slots. Texture slots hold integer
 * indices into the "textures" array. createTextureInfo then follows each texture's "image" index
 * into the "images" array and that image's "binary" index into the model's binary buffers,
 * recording a byte range as an embedded image. UV transforms are read by the overridden
 * createUvTransform as flat arrays of nine numbers, and parseFilter and parseWrapMode turn sampler
 * strings into texture enums.
 */
package app.gltf;

import app.json2.JsonArray;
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
import texture.Texture2;
import source.TextureSource;

public final class JsonMaterialLoader extends GltfTextureLoaderBase {
    @Override
    public InnerArray loadMaterials(Object dataContent, DataSource source, int rootElement) {
        JsonObject jsonObject = (JsonObject)dataContent;
        ModelData modelData = (ModelData) source;
        JsonValue2 materials = jsonObject.find("materials");
        InnerArray<GltfMaterial> gltfMaterials = new InnerArray<>();
        if(materials!=null){
            int counter=0;
            for (JsonValue2 item:materials.asArray()) {
                // Each array entry is cast directly, so it must itself be a JsonObject.
                JsonObject mats = (JsonObject) item;
                GltfMaterial gltfMaterial = new GltfMaterial(GltfMaterial.ShadingModel.PHONG);
                // A present name gets the entry's position as a suffix, so "Wood" at index 2
                // becomes "Wood-2"; without a name the fallback is "material-2".
                String matName = mats.getString("name",null);
                if(matName!=null){
                    gltfMaterial.names.add(matName+"-"+counter);
                }
                else {
                    gltfMaterial.names.add("material-" + counter);
                }
                // A missing type counts as Phong; PointBasic, LineBasic, MeshBasic, Physical and
                // any unknown type still yield a material that holds only its name.
                String type = mats.getString("type", "Phong");
                // only Phong materials carry properties
                switch (type){
                    case "PointBasic":
                        break;
                    case "LineBasic":
                        break;
                    case "MeshBasic":
                        break;
                    case "Phong":
                        JsonValue2 color = mats.find("color");
                        if(color!=null){
                            // Alpha is fixed at 1, and only indices 0 to 2 of the color array are
                            // read.
                            Color2 diffuseColor = new Color2(ModelHelpers.readFloat(color,0),ModelHelpers.readFloat(color,1),ModelHelpers.readFloat(color,2),1);
                            gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(diffuseColor));
                        }
                        JsonValue2 opacity = mats.find("opacity");
                        if(opacity!=null){
                            gltfMaterial.properties.put(MaterialUsage.OPACITY_USAGE,new GltfMaterial.FloatValue(opacity.asFloat()));
                        }
                        JsonValue2 specular = mats.find("specular");
                        if(specular!=null){
                            Color2 specularColor = new Color2(ModelHelpers.readFloat(specular,0),ModelHelpers.readFloat(specular,1),ModelHelpers.readFloat(specular,2),1);
                            gltfMaterial.properties.put(MaterialUsage.SPECULAR_USAGE,new GltfMaterial.ColorValue(specularColor));
                        }
                        JsonValue2 shininess = mats.find("shininess");
                        // Shininess is scaled by 1/255 (e.g. 102 becomes 0.4) and dropped entirely
                        // when shininessInSpecMap is set.
                        if(shininess!=null&&!(mats.getBoolean("shininessInSpecMap"))){
                            gltfMaterial.properties.put(MaterialUsage.SHININESS_USAGE,new GltfMaterial.FloatValue(shininess.asFloat()/255.0f));
                        }

                        // Here the transforms come from the uv0Transform and uv1Transform keys and
                        // must be arrays, because asArray is handed to the nine-value
                        // createUvTransform below.
                        JsonValue2 uv0Operator = mats.find("uv0Transform");
                        JsonValue2 uv1Operator = mats.find("uv1Transform");
                        Matrix32 uv0Transform = null;
                        Matrix32 uv1Transform = null;
                        if(uv0Operator!=null){
                            uv0Transform =createUvTransform(uv0Operator.asArray());
                        }
                        if(uv1Operator!=null){
                            uv1Transform =createUvTransform(uv1Operator.asArray());
                        }

                        JsonValue2 diffuseMap = mats.find("diffuseMap");
                        if(diffuseMap!=null){
                            // Map values index the top-level "textures" array, which must exist
                            // whenever a map key is present.
                            JsonValue2 texture = jsonObject.find("textures");
                            JsonValue2 diffuseTexture = texture.asArray().get(diffuseMap.asInt());
                            gltfMaterial.properties.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                                    createTextureInfo((JsonObject) diffuseTexture.asObject(),jsonObject,uv0Transform,0,modelData)));
                            // Stored after the color entry under the same key, so a textured
                            // diffuse slot carries Color2(1) rather than the listed color.
                            gltfMaterial.properties.put(MaterialUsage.DIFFUSE_USAGE,new GltfMaterial.ColorValue(new Color2(1)));
                        }

                        JsonValue2 lightMap = mats.find("lightMap");
                        if(lightMap!=null){
                            JsonValue2 texture = jsonObject.find("textures");
                            JsonValue2 lightMapTexture = texture.asArray().get(lightMap.asInt());
                            // Light maps alone use UV set 1 with uv1Transform.
                            gltfMaterial.properties.put(MaterialUsage.AMBIENT_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                                    createTextureInfo((JsonObject) lightMapTexture.asObject(),jsonObject,uv1Transform,1,modelData)));

                        }

                        JsonValue2 envMap = mats.find("envMap");
                        if(envMap!=null){
                            JsonValue2 texture = jsonObject.find("textures");
                            JsonValue2 envMapTexture = texture.asArray().get(envMap.asInt());
                            // The environment map goes to the reflection slot with no UV
                            // transform.
                            gltfMaterial.properties.put(MaterialUsage.REFLECTION_TEXTURE_USAGE,new GltfMaterial.TextureProperty(
                                    createTextureInfo((JsonObject) envMapTexture.asObject(),jsonObject,null,0,modelData)));

                        }

                        // Normal and specular maps share uv0Transform and UV index 0 with the
                        // diffuse map.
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
                        break;
                    case "Physical":
                        break;
                    default:
                        break;
                }

                // Every entry is added whatever its type, so output positions match the input
                // array.
                gltfMaterials.add(gltfMaterial);
                counter++;
            }
        }
        return gltfMaterials;
    }

    @Override
    public final Matrix32 createUvTransform(JsonValue2 uvOperator){
        // The value must be a JsonArray of at least nine numbers; entries 0 to 8 are passed to
        // Matrix32 in order, and any extra entries are ignored.
        JsonArray offsets = (JsonArray) uvOperator;
        return new Matrix32(new float[]{
                offsets.get(0).asFloat(),
                offsets.get(1).asFloat(),
                offsets.get(2).asFloat(),
                offsets.get(3).asFloat(),
                offsets.get(4).asFloat(),
                offsets.get(5).asFloat(),
                offsets.get(6).asFloat(),
                offsets.get(7).asFloat(),
                offsets.get(8).asFloat(),
        }
        );
    }

    @Override
    public final GltfTexture createTextureInfo(JsonObject textureInfoObject,JsonObject jsonObject, Matrix32 uvTransform,int uvIndex,ModelData modelData) {
        GltfTexture gltfTexture = super.createTextureInfo(textureInfoObject, jsonObject, uvTransform, uvIndex,modelData);
        // Missing sampler fields fall back to LINEAR filtering and REPEAT wrapping; uWrap maps to
        // wrapS and vWrap maps to wrapT.
        gltfTexture.minFilter = parseFilter(textureInfoObject.getString("minFilter","LINEAR"));
        gltfTexture.magFilter = parseFilter(textureInfoObject.getString("magFilter","LINEAR"));
        gltfTexture.wrapS = parseWrapMode(textureInfoObject.getString("uWrap","REPEAT"));
        gltfTexture.wrapT = parseWrapMode(textureInfoObject.getString("vWrap","REPEAT"));
        JsonValue2 json = jsonObject.find("images");
        // The texture's image index (default 0) selects an entry of the "images" array, which must
        // exist.
        JsonObject textureJson = json.asArray().get(textureInfoObject.getInt("image",0)).asObject();
        TextureSource.EmbeddedImage embeddedImage = new TextureSource.EmbeddedImage();
        // The image's binary index (default 0) selects the byte source here and, below, the base
        // of the uri.
        embeddedImage.stream = (modelData.getBinary(textureJson.getInt("binary",0)));
        embeddedImage.offset = (textureJson.getInt("byteOffset",0));
        embeddedImage.length = (textureJson.getInt("byteLength",0));
        // For binary uri "scene.bin", byteOffset 100 and byteLength 2048, the uri becomes
        // "scene.bin__offset:100;length:2048", so textures in one binary differ only by their byte
        // range.
        gltfTexture.uri = modelData.binaryUris.get(textureJson.getInt("binary",0))+"__offset:"+embeddedImage.offset+";length:"+embeddedImage.length;
        gltfTexture.name = textureJson.getString("name","");
        // format defaults to "jpg" when the image gives none.
        embeddedImage.format = textureJson.getString("format","jpg");
        gltfTexture.image = embeddedImage;
        return gltfTexture;
    }

    /**
     * Matches the six filter names exactly, case included; any other string returns null, which is
     * then stored on the texture.
     */
    public final Texture2.MinMagFilter parseFilter(String minFilter) {
        switch (minFilter){
            case "LINEAR":
                return Texture2.MinMagFilter.LINEAR;
            case "NEAREST":
                return Texture2.MinMagFilter.NEAREST;
            case "NEAREST_MIPMAP_LINEAR":
                return Texture2.MinMagFilter.NEAREST_MIPMAP_LINEAR;
            case "LINEAR_MIPMAP_LINEAR":
                return Texture2.MinMagFilter.LINEAR_MIPMAP_LINEAR;
            case "LINEAR_MIPMAP_NEAREST":
                return Texture2.MinMagFilter.LINEAR_MIPMAP_NEAREST;
            case "NEAREST_MIPMAP_NEAREST":
                return Texture2.MinMagFilter.NEAREST_MIPMAP_NEAREST;
            default:
                return null;
        }
    }

    /**
     * Accepts only REPEAT, CLAMP_TO_EDGE and MIRRORED_REPEAT in exact case, and returns null for
     * anything else.
     */
    public final Texture2.WrapMode parseWrapMode(String wrapMode) {
        switch (wrapMode){
            case "REPEAT":
                return Texture2.WrapMode.REPEAT;
            case "CLAMP_TO_EDGE":
                return Texture2.WrapMode.CLAMP_TO_EDGE;
            case "MIRRORED_REPEAT":
                return Texture2.WrapMode.MIRRORED_REPEAT;
            default:
                return null;
        }
    }
}
