/*
 * Turns the glTF JSON "textures", "images", "samplers" and "materials" sections into a list of
 * GltfMaterial objects. loadMaterials first stores the root, the binary chunk and the parsed
 * extensions in fields. It then builds one GltfTexture per "textures" entry, and afterwards walks
 * "materials", resolving each texture reference against that list through parseTextureInfo.
 * parseTextureInfo reads the binary base path and the extensions from those fields, so it only
 * works after loadMaterials has set them. Extensions get hooks to adjust texture defaults,
 * material usages and per-reference texture info, and a fallback material is appended after the
 * parsed ones.
 */
package app.gltf;

import collection.InnerArray;
import com.badlogic.gdx.graphics.GL20;
import app.model.loader.AbstractModelLoader.LoadException;
import app.model.loader.ModelHelpers;
import gltf.extension.GltfExtension;
import texture.Texture2;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonValue2;
import gltf.loader.GltfSceneLoader;
import material.GltfMaterial;
import material.MaterialUsage;
import graphics.Color2;
import source.BinaryChunk;
import source.TextureSource.EmbeddedImage;
import app.math.vector.Vector22;
import texture.GltfTexture;
import util.AppUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class GltfMaterialLoader extends MaterialLoader<BinaryChunk, JsonObject> {
    /**
     * Chunk of the current load; its data backs embedded images and its basePath prefixes every
     * resolved texture URI in parseTextureInfo.
     */
    public BinaryChunk binary;
    public JsonObject root;
    /**
     * Extensions declared by the current root, reassigned at the start of each loadMaterials call
     * and iterated by all three hook loops.
     */
    public InnerArray<GltfExtension> extensions;

    /**
     * A four-entry array becomes RGBA; any other size uses only the first three entries with alpha
     * 1, so the array needs at least three entries, e.g. [1, 0.5, 0] gives (1, 0.5, 0, 1).
     */
    public final Color2 parseColor(JsonArray array) {
        if (array.size() == 4)
            return new Color2(array.get(0).asFloat(), array.get(1).asFloat(), array.get(2).asFloat(), array.get(3).asFloat());
        else return new Color2(array.get(0).asFloat(), array.get(1).asFloat(), array.get(2).asFloat(), 1);
    }

    /**
     * Maps a GL texture filter constant to the matching MinMagFilter; any other value aborts the
     * load with a LoadException naming the value.
     */
    public final Texture2.MinMagFilter parseFilter(int filter) {
        switch (filter) {
            case GL20.GL_LINEAR:
                return Texture2.MinMagFilter.LINEAR;
            case GL20.GL_NEAREST:
                return Texture2.MinMagFilter.NEAREST;
            case GL20.GL_NEAREST_MIPMAP_NEAREST:
                return Texture2.MinMagFilter.NEAREST_MIPMAP_NEAREST;
            case GL20.GL_LINEAR_MIPMAP_NEAREST:
                return Texture2.MinMagFilter.LINEAR_MIPMAP_NEAREST;
            case GL20.GL_NEAREST_MIPMAP_LINEAR:
                return Texture2.MinMagFilter.NEAREST_MIPMAP_LINEAR;
            case GL20.GL_LINEAR_MIPMAP_LINEAR:
                return Texture2.MinMagFilter.LINEAR_MIPMAP_LINEAR;
            default:
                throw new LoadException(GltfMaterialLoader.class, "Unknown filter type :" + filter);
        }
    }

    /**
     * Maps the three GL wrap constants to WrapMode; any other value aborts the load with a
     * LoadException.
     */
    public final Texture2.WrapMode parseWrapMode(int wrap) {
        switch (wrap) {
            case GL20.GL_REPEAT:
                return Texture2.WrapMode.REPEAT;
            case GL20.GL_MIRRORED_REPEAT:
                return Texture2.WrapMode.MIRRORED_REPEAT;
            case GL20.GL_CLAMP_TO_EDGE:
                return Texture2.WrapMode.CLAMP_TO_EDGE;
            default:
                throw new LoadException(GltfMaterialLoader.class, "Unknown wrap type :" + wrap);
        }
    }

    /**
     * Textures are built before materials because material texture references are indices into the
     * textures list, whose order matches the JSON "textures" array. The returned list holds the
     * parsed materials in JSON order plus the default material at the last index, so it has one
     * more entry than "materials".
     */
    @Override
    public final InnerArray<GltfMaterial> loadMaterials(JsonObject root, BinaryChunk binary, int version) {
        this.root = root;
        this.binary = binary;
        // Stored before any texture is built because the applyDefaults loop and parseTextureInfo
        // both iterate this field.
        this.extensions = (InnerArray<GltfExtension>) GltfSceneLoader.parseExtensions(root);
        InnerArray<GltfMaterial> model = new InnerArray<>();
        InnerArray<GltfTexture> textures = new InnerArray<>();

        JsonValue2 texturesNode = this.root.find("textures");
        JsonValue2 imagesNode = this.root.find("images");
        JsonValue2 samplers = this.root.find("samplers");

        int genericNameIndex = 0;
        // A missing or non-array "textures" section leaves the texture list empty and skips
        // straight to the materials.
        if (texturesNode != null && texturesNode instanceof JsonArray) {
            // Textures point into "images" by index, so any textures array without an images
            // section cannot be resolved.
            if (imagesNode == null)
                throw new LoadException(GltfMaterialLoader.class, "Texture element found, but the images section are missing");
            for (JsonValue2 node : texturesNode.asArray()) {
                JsonObject textureNode = node.asObject();
                GltfTexture texture;
                // A texture without "source" uses image 0; an image with "bufferView" is embedded
                // in the binary chunk.
                JsonValue2 bufferView = imagesNode.asArray().get(textureNode.getInt("source", 0)).asObject().find("bufferView");
                if (bufferView != null) {
                    texture = new GltfTexture();
                    JsonObject view = this.root.find("bufferViews").asArray().get(bufferView.asInt()).asObject();
                    int offset = view.getInt("byteOffset", 0);
                    int byteLength = view.getInt("byteLength", 0);
                    EmbeddedImage embeddedImage = new EmbeddedImage();
                    // The stream is limited to the view's byteOffset and byteLength inside
                    // binary.data; e.g. byteOffset 1024 and byteLength 500 expose bytes 1024 to
                    // 1523.
                    embeddedImage.stream = new ByteArrayInputStream(binary.data, offset, byteLength);
                    // Zero because the stream already starts at the view's first byte.
                    embeddedImage.offset = 0;
                    embeddedImage.length = byteLength;
                    // Only an exact "image/jpeg" mimeType gives "jpg"; a missing or different type
                    // falls back to "png".
                    embeddedImage.extension = imagesNode.asArray().get(textureNode.getInt("source", 0)).asObject().getString("mimeType", "").equals("image/jpeg") ? "jpg" : "png";
                    texture.image = embeddedImage;
                    // Embedded images have no URI, so they get sequential names unnamed_texture_0,
                    // unnamed_texture_1 and so on; only this branch advances the counter.
                    texture.uri = ModelHelpers.newBuilderFrom("unnamed_texture_").append(genericNameIndex).toString();
                    genericNameIndex++;
                } else {
                    // Images without a bufferView take their "uri"; a "data:" URI yields a texture
                    // with no uri or image set.
                    String src = imagesNode.asArray().get(textureNode.getInt("source", 0)).asObject().getString("uri", "");
                    if (src.startsWith("data:")) {
                        // TODO Implement base64 data loader
                        texture = new GltfTexture();
                    } else {
                        texture = new GltfTexture();
                        texture.uri = src;
                    }
                }
                texture.name = textureNode.getString("name", "unnamed_texture");
                if (samplers != null && samplers instanceof JsonArray) {
                    // A texture without "sampler" uses sampler 0. Absent filter fields default to
                    // GL_LINEAR for both min and mag here.
                    JsonObject sampler = samplers.asArray().get(textureNode.getInt("sampler", 0)).asObject();
                    texture.magFilter = parseFilter(sampler.getInt("magFilter", GL20.GL_LINEAR));
                    texture.minFilter = parseFilter(sampler.getInt("minFilter", GL20.GL_LINEAR));
                    // Wrap modes are read from the sampler only for version 11 and above; older
                    // versions always repeat.
                    if (version >= 11) {
                        texture.wrapS = parseWrapMode(sampler.getInt("wrapS", GL20.GL_REPEAT));
                        texture.wrapT = parseWrapMode(sampler.getInt("wrapT", GL20.GL_REPEAT));
                    } else
                        texture.wrapT = texture.wrapS = Texture2.WrapMode.REPEAT;
                } else {
                    // Texture are not mandatory to have sampling info, use default ones
                    texture.magFilter = Texture2.MinMagFilter.LINEAR;
                    // Without any samplers section the min filter is trilinear, unlike the plain
                    // LINEAR used when a sampler omits "minFilter".
                    texture.minFilter = Texture2.MinMagFilter.LINEAR_MIPMAP_LINEAR;
                    texture.wrapT = texture.wrapS = Texture2.WrapMode.REPEAT;
                }
                // Runs after filters and wrap modes are set, so extensions can override them
                // before the texture enters the list.
                for (GltfExtension extension : extensions)
                    extension.applyDefaults(texture);
                // Appended even for an unresolved data URI, which keeps list positions equal to
                // JSON texture indices.
                textures.add(texture);
            }
        }

        JsonValue2 materialsNode = this.root.find("materials");
        if (materialsNode != null && materialsNode instanceof JsonArray) {
            // Material fallback names count from zero again, independent of texture names.
            genericNameIndex = 0;
            for (JsonValue2 node : materialsNode.asArray()) {
                JsonObject matNode = node.asObject();
                GltfMaterial glMat = new GltfMaterial(GltfMaterial.ShadingModel.PBR);

                // Getting ID
                JsonValue2 name = matNode.find("name");
                // An "extra" object takes precedence over "name": ids then come only from its "id"
                // array, and "name" is ignored even if present.
                JsonValue2 extras = matNode.find("extra");
                if (extras != null && extras instanceof JsonObject) {
                    JsonValue2 idArray = extras.asObject().find("id");
                    if (idArray != null && idArray instanceof JsonArray)
                        for (JsonValue2 id : idArray.asArray())
                            glMat.names.add(id.asString());
                    JsonValue2 environmentLight = extras.asObject().find("environmentLight");
                    if (environmentLight != null)
                        glMat.properties.put(MaterialUsage.ENVIRONMENT_COEFF, new GltfMaterial.FloatValue(environmentLight.asFloat()));
                } else if (name != null) {
                    // Whitespace is stripped before splitting on commas, so "Wood, Oak Floor"
                    // becomes the two names "Wood" and "OakFloor".
                    String idNodes = matNode.getString("name", "").replaceAll("\\s+", ""); // Remove whitespaces
                    glMat.names.addArray(idNodes.split(","));
                } else {
                    // Materials with neither "extra" nor "name" get UnnamedMaterial0,
                    // UnnamedMaterial1 and so on.
                    glMat.names.add(ModelHelpers.newBuilderFrom("UnnamedMaterial").append(genericNameIndex).toString());
                    genericNameIndex++;
                }

                // Coloration Options
                JsonValue2 metalRoughNode = matNode.find("pbrMetallicRoughness");
                if (metalRoughNode != null && metalRoughNode instanceof JsonObject) {
                    JsonObject metalRoughObj = metalRoughNode.asObject();
                    JsonValue2 diffuseFactor = metalRoughObj.find("baseColorFactor");
                    if (diffuseFactor != null && diffuseFactor instanceof JsonArray)
                        glMat.properties.put(MaterialUsage.DIFFUSE_USAGE, new GltfMaterial.ColorValue(parseColor(diffuseFactor.asArray())));
                    JsonValue2 diffuseTexture = metalRoughObj.find("baseColorTexture");
                    if (diffuseTexture != null && diffuseTexture instanceof JsonObject)
                        glMat.properties.put(MaterialUsage.DIFFUSE_TEXTURE_USAGE, new GltfMaterial.TextureProperty(parseTextureInfo(diffuseTexture.asObject(), textures)));
                    // Metallic and roughness default to 1 when omitted, but are only stored when a
                    // pbrMetallicRoughness object exists.
                    glMat.properties.put(MaterialUsage.METALLIC_USAGE, new GltfMaterial.FloatValue(metalRoughObj.getFloat("metallicFactor", 1F)));
                    glMat.properties.put(MaterialUsage.ROUGHNESS_USAGE, new GltfMaterial.FloatValue(metalRoughObj.getFloat("roughnessFactor", 1F)));
                    JsonValue2 metalTexture = metalRoughObj.find("metallicRoughnessTexture");
                    if (metalTexture != null && metalTexture instanceof JsonObject)
                        glMat.properties.put(MaterialUsage.METALLIC_ROUGHNESS_TEXTURE_USAGE, new GltfMaterial.TextureProperty(parseTextureInfo(metalTexture.asObject(), textures)));
                }

                JsonValue2 normalTexture = matNode.find("normalTexture");
                if (normalTexture != null && normalTexture instanceof JsonObject)
                    glMat.properties.put(MaterialUsage.NORMAL_TEXTURE_USAGE, new GltfMaterial.TextureProperty(parseTextureInfo(normalTexture.asObject(), textures)));

                JsonValue2 ambientTexture = matNode.find("occlusionTexture");
                if (ambientTexture != null && ambientTexture instanceof JsonObject) {
                    GltfTexture ambient = parseTextureInfo(ambientTexture.asObject(), textures);
                    // Occlusion textures have their min and mag filters forced to LINEAR,
                    // replacing whatever the sampler gave.
                    ambient.magFilter = ambient.minFilter = Texture2.MinMagFilter.LINEAR;
                    glMat.properties.put(MaterialUsage.AMBIENT_TEXTURE_USAGE, new GltfMaterial.TextureProperty(ambient));
                }

                JsonValue2 emissiveTexture = matNode.find("emissiveTexture");
                if (emissiveTexture != null && emissiveTexture instanceof JsonObject)
                    glMat.properties.put(MaterialUsage.EMISSIVE_TEXTURE_USAGE, new GltfMaterial.TextureProperty(parseTextureInfo(emissiveTexture.asObject(), textures)));
                JsonValue2 emissiveFactor = matNode.find("emissiveFactor");
                if (emissiveFactor != null && emissiveFactor instanceof JsonArray)
                    glMat.properties.put(MaterialUsage.EMISSIVE_USAGE, new GltfMaterial.ColorValue(parseColor(emissiveFactor.asArray())));

                JsonValue2 alphaMode = matNode.find("alphaMode");
                if (alphaMode != null && alphaMode.asString().equals("BLEND"))
                    glMat.alphaMode = MaterialLoader.AlphaMode.ALPHA_MODE_DEFAULT;
                JsonValue2 alphaCutOff = matNode.find("alphaCutoff");
                // In MASK mode the cutoff defaults to 0.5 when "alphaCutoff" is absent; a cutoff
                // without MASK mode is ignored.
                if (alphaMode != null && alphaMode.asString().equals("MASK")) {
                    if (alphaCutOff != null)
                        glMat.properties.put(MaterialUsage.ALPHA_MASK_USAGE, new GltfMaterial.FloatValue(alphaCutOff.asFloat()));
                    else
                        glMat.properties.put(MaterialUsage.ALPHA_MASK_USAGE, new GltfMaterial.FloatValue(0.5F));
                    glMat.alphaMode = MaterialLoader.AlphaMode.ALPHA_MODE_DEFAULT;
                }
                JsonValue2 doubleSided = matNode.find("doubleSided");
                if (doubleSided != null)
                    glMat.properties.put(MaterialUsage.DOUBLE_SIDED_USAGE, new GltfMaterial.BooleanProperty(doubleSided.asBoolean()));
                // Each extension receives this loader and the full texture list, so it can call
                // parseTextureInfo for its own texture references.
                for (GltfExtension extension : extensions)
                    extension.readTextureUsages(matNode, textures, this, glMat);
                model.add(glMat);
            }
        }

        // Default material to render the mesh
        GltfMaterial defaultMat = new GltfMaterial(GltfMaterial.ShadingModel.PBR);

        defaultMat.names.add("default_material");
        defaultMat.properties.put(MaterialUsage.DIFFUSE_USAGE, new GltfMaterial.ColorValue(new Color2(1F)));
        defaultMat.properties.put(MaterialUsage.ROUGHNESS_USAGE, new GltfMaterial.FloatValue(1F));
        defaultMat.properties.put(MaterialUsage.METALLIC_USAGE, new GltfMaterial.FloatValue(1F));
        // Appended last in every call, even when no materials were parsed, so meshes without a
        // material index have something to render with.
        model.add(defaultMat);
        return model;
    }

    /**
     * Builds a fresh texture for one material reference from the list entry at "index" (0 if
     * absent), copying name, filters and wrap modes. The uri is the chunk base path, a "/"
     * separator unless the base is empty or already ends with one, then the lower-cased source uri
     * checked by requireRelativePath; e.g. base "models/car" and uri "Tex/Paint.png" give
     * "models/car/tex/paint.png".
     */
    public final GltfTexture parseTextureInfo(JsonObject info, InnerArray<GltfTexture> texturesList) {
        // Load source texture
        final GltfTexture input = texturesList.get(info.getInt("index", 0));
        GltfTexture result;
        // A new EmbeddedImage is built, but it holds the same stream object as the source texture,
        // so every reference to one embedded image reads from a single stream.
        if (input.image instanceof EmbeddedImage) {
            result = new GltfTexture();
            EmbeddedImage eImg = new EmbeddedImage();
            EmbeddedImage oImg = (EmbeddedImage) input.image;
            eImg.extension = oImg.extension;
            eImg.length = oImg.length;
            eImg.offset = oImg.offset;
            eImg.stream = oImg.stream;
            result.image = eImg;
        } else result = new GltfTexture();
        // Copy relevants fields of the source texture
        result.name = input.name;
        // Prefix the path with the base path of the binary
        result.uri = this.binary.basePath + ((this.binary.basePath.isEmpty() || this.binary.basePath.endsWith("/")) ? "" : "/") + requireRelativePath(input.uri.toLowerCase());
        result.texCoord = info.getInt("texCoord", 0);
        result.offset = new Vector22(0, 0);
        result.scale = new Vector22(1, 1);
        // Resolution stays null and dpi 0 unless the reference carries an "extra" object.
        result.resolution = null;
        result.dpi = 0;
        result.wrapS = input.wrapS;
        result.wrapT = input.wrapT;
        result.minFilter = input.minFilter;
        result.magFilter = input.magFilter;

        // "scale" and "strength" are only logged; they change nothing on the result.
        if (info.find("scale") != null)
            AppUtils.logError("WARNING : Normal texture scale is not yet managed by this parser");
        if (info.find("strength") != null)
            AppUtils.logError("WARNING : Ambient texture strength is not yet managed by this parser");
        JsonValue2 extras = info.find("extra");
        if (extras != null && extras instanceof JsonObject) {
            result.dpi = extras.asObject().getInt("dpi", 0);
            JsonValue2 resolution = extras.asObject().find("resolution");
            if (resolution != null && resolution instanceof JsonArray) {
                result.resolution = new Vector22(0, 0);
                // A resolution array needs at least two entries, read as x then y.
                result.resolution.x = resolution.asArray().get(0).asInt();
                result.resolution.y = resolution.asArray().get(1).asInt();
            }
        }
        // Extensions run last, so their changes win over every field set above.
        for (GltfExtension extension : extensions)
            extension.readMaterial(info, result);
        return result;
    }

    /**
     * Rejects paths that are invalid for the platform, absolute, rooted, or that after
     * normalization start with "..". For example "a/../x.png" passes while "a/../../x.png"
     * normalizes to "../x.png" and is rejected.
     */
    private static String requireRelativePath(String path) {
        Path normalized;
        try {
            normalized = Paths.get(path).normalize();
        } catch (InvalidPathException e) {
            throw new LoadException(GltfMaterialLoader.class, "Invalid texture path :" + path);
        }
        if (normalized.isAbsolute() || normalized.getRoot() != null
                || (normalized.getNameCount() > 0 && normalized.getName(0).toString().equals("..")))
            throw new LoadException(GltfMaterialLoader.class, "Texture path outside of the model folder :" + path);
        // The original string is returned, not its normalized form.
        return path;
    }
}
