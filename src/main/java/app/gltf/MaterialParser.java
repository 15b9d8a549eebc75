/*
 * Turns the "materials" array of a parsed JSON model description into a list of GltfMaterial
 * objects. loadMaterials is the entry point: it casts its generic arguments and hands off to
 * parseMaterials, which walks each material entry in order. Each entry's ids, colors, scalar
 * coefficients, flags and textures are stored in the material's properties, keyed by
 * MaterialUsage. The static helpers turn JSON arrays into colors and two-component vectors, map
 * shading names to ShadingModel, and check that texture filenames stay beneath the model's base
 * path before a URI is built from BinaryData.basePath.
 */
package app.gltf;

import app.model.loader.AbstractModelLoader;
import app.model.loader.ModelHelpers;
import app.util.ApiMapping;
import app.json2.JsonArray;
import app.json2.JsonObject;
import app.json2.JsonString;
import app.json2.JsonValue2;
import graphics.Color2;
import app.math.vector.Vector22;
import material.GltfMaterial;
import material.GltfMaterial.BooleanProperty;
import material.GltfMaterial.ColorValue;
import material.GltfMaterial.FloatValue;
import material.GltfMaterial.ShadingModel;
import material.GltfMaterial.TextureProperty;
import material.MaterialUsage;
import texture.GltfTexture;
import texture.Texture2;
import source.BinaryData;
import source.DataSource;
import collection.InnerArray;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Material loader for this JSON format; it keeps no state of its own, so each parse works only
 * from its arguments.
 */
public final class MaterialParser extends MaterialLoader {

    /**
     * Needs at least three components; a fourth becomes alpha, otherwise alpha is 1, and anything
     * past the fourth is ignored. For example [0.5, 0.2, 0.1] gives (0.5, 0.2, 0.1, 1), while a
     * two-element array throws a LoadException naming the property.
     */
    public static Color2 parseColor(String propertyName, JsonArray jsonArray) {
        if (jsonArray.size() < 3)
            throw new AbstractModelLoader.LoadException(MaterialParser.class, ApiMapping.concat(propertyName, " color size is different of three."));

        return new Color2(jsonArray.get(0).asFloat(), jsonArray.get(1).asFloat(), jsonArray.get(2).asFloat(), jsonArray.size() > 3 ? jsonArray.get(3).asFloat() : 1);
    }

    /**
     * Matching is done on the lowercased name, so "Phong" and "PHONG" both give PHONG; any name
     * not listed falls back to DEFAULT instead of failing.
     */
    public static ShadingModel parseShadingType(String type) {
        switch (type.toLowerCase()) {
            case "default":
                return ShadingModel.DEFAULT;
            case "phong":
                return ShadingModel.PHONG;
            case "lambert":
                return ShadingModel.LAMBERT;
            case "velvet":
                return ShadingModel.VELVET;
        }
        return ShadingModel.DEFAULT;
    }

    /**
     * Backslashes become slashes first so Windows-style names are normalized the same way.
     * normalize() folds ".." segments, so "tex/../../x.png" becomes "../x.png" and is rejected,
     * while "tex/a.png" passes. Path.startsWith compares whole name elements, so a folder called
     * "..foo" is not caught by this check. A name the platform cannot turn into a Path counts as
     * outside.
     */
    private static boolean isRelativeInsideBase(String filename) {
        try {
            Path path = Paths.get(filename.replace('\\', '/')).normalize();
            return !path.isAbsolute() && path.getRoot() == null && !path.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * A missing value yields the given defaults; a present value must be an array of exactly two
     * numbers, otherwise a LoadException naming the property is thrown.
     */
    public static Vector22 parseVector(String propertyName, JsonValue2 jsonValue, float defaultX, float defaultY) {
        if (jsonValue == null)
            return new Vector22(defaultX, defaultY);

        JsonArray jsonArray = jsonValue.asArray();
        if (jsonArray.size() != 2)
            throw new AbstractModelLoader.LoadException(MaterialParser.class, ApiMapping.concat(propertyName, " Vector size is different of 2"));

        return new Vector22(jsonArray.get(0).asFloat(), jsonArray.get(1).asFloat());
    }

    /**
     * Returns an empty list when the root has no "materials" key. Materials are added in array
     * order, and any failure in one entry aborts the whole call with nothing returned.
     */
    public final InnerArray parseMaterials(JsonObject json, BinaryData binaryData) {
        InnerArray materials = new InnerArray();

        JsonValue2 gltfMaterials = json.find("materials");
        if (gltfMaterials != null)
            for (JsonValue2 value : gltfMaterials.asArray()) {
                JsonObject materialJson = value.asObject();
                // A missing "type" is read as "default", which parseShadingType maps to
                // ShadingModel.DEFAULT.
                String shadingType = materialJson.getString("type", "default");
                GltfMaterial material = new GltfMaterial(parseShadingType(shadingType));

                // Id
                JsonValue2 ids = materialJson.find("id");
                // A material without "id" fails here with a NullPointerException rather than a
                // LoadException.
                Objects.requireNonNull(ids);
                if (ids instanceof JsonArray)
                    try {
                        material.names = new InnerArray(ids.asArray().size());
                        for (JsonValue2 jsonString : ids.asArray())
                            material.names.add(jsonString.asString());
                    } catch (RuntimeException e) {
                        throw new AbstractModelLoader.LoadException(MaterialParser.class, "Material need a valid id array :", e);
                    }
                else if (ids instanceof JsonString) {
                    // A single string id becomes a one-element names list, so names is filled the
                    // same way for both forms.
                    String idValue = ids.asString();
                    material.names = new InnerArray();
                    material.names.add(idValue);
                } else
                    throw new AbstractModelLoader.LoadException(MaterialParser.class, "Material need an id as an Array or a String");

                // diffuse
                JsonValue2 diffuseColorValue = materialJson.find("diffuse");
                if (diffuseColorValue != null) {
                    // Each color key is optional, but when present it must hold at least three
                    // numbers or parseColor throws.
                    Color2 diffuseColor = parseColor("diffuse", diffuseColorValue.asArray());
                    material.properties.put(MaterialUsage.DIFFUSE_USAGE, new ColorValue(diffuseColor));
                }

                // ambient
                JsonValue2 ambientColorValue = materialJson.find("ambient");
                if (ambientColorValue != null) {
                    // The value is stored under AMBIENT_USAGE.
                    Color2 diffuseColor = parseColor("ambient", ambientColorValue.asArray());
                    material.properties.put(MaterialUsage.AMBIENT_USAGE, new ColorValue(diffuseColor));
                }

                // emissive
                JsonValue2 emissiveColorValue = materialJson.find("emissive");
                if (emissiveColorValue != null) {
                    Color2 emissiveColor = parseColor("emissive", emissiveColorValue.asArray());
                    material.properties.put(MaterialUsage.EMISSIVE_USAGE, new ColorValue(emissiveColor));
                }

                // specular
                JsonValue2 specularColorValue = materialJson.find("specular");
                if (specularColorValue != null) {
                    Color2 specularColor = parseColor("specular", specularColorValue.asArray());
                    material.properties.put(MaterialUsage.SPECULAR_USAGE, new ColorValue(specularColor));
                }

                // reflection
                JsonValue2 reflectionColorValue = materialJson.find("reflection");
                if (reflectionColorValue != null) {
                    Color2 reflectionColor = parseColor("reflection", reflectionColorValue.asArray());
                    material.properties.put(MaterialUsage.REFLECTION_USAGE, new ColorValue(reflectionColor));
                }

                // shininess
                float shininessValue = materialJson.getFloat("shininess", 0f);
                // Unlike the coefficients below, shininess is always stored, as 0 when the key is
                // absent.
                material.properties.put(MaterialUsage.SHININESS_USAGE, new FloatValue(shininessValue));

                // diffuseCoeff
                JsonValue2 diffuseCoeffValue = materialJson.find("diffuseCoeff");
                // The coefficient and opacity keys are stored only when present, so later lookups
                // must allow for their absence.
                if (diffuseCoeffValue != null)
                    material.properties.put(MaterialUsage.DIFFUSE_COEF_USAGE, new FloatValue(diffuseCoeffValue.asFloat()));

                // specularCoeff
                JsonValue2 specularCoeffValue = materialJson.find("specularCoeff");
                if (specularCoeffValue != null)
                    material.properties.put(MaterialUsage.SPECULAR_COEF_USAGE, new FloatValue(specularCoeffValue.asFloat()));

                // opacity
                JsonValue2 opacityValue = materialJson.find("opacity");
                if (opacityValue != null)
                    material.properties.put(MaterialUsage.OPACITY_USAGE, new FloatValue(opacityValue.asFloat()));

                // alpha mode
                String alphaModeValue = materialJson.getString("alpha_mode", null);
                // Only a present alpha_mode changes the material; otherwise alphaMode keeps
                // whatever value the GltfMaterial constructor gave it.
                if (alphaModeValue != null)
                    material.alphaMode = parseAlphaMode(alphaModeValue);

                // alpha mask
                JsonValue2 alphaMaskValue = materialJson.find("alpha_mask");
                if (alphaMaskValue != null)
                    material.properties.put(MaterialUsage.ALPHA_MASK_USAGE, new BooleanProperty(alphaMaskValue.asBoolean()));

                // double sided
                JsonValue2 doubleSidedValue = materialJson.find("double_sided");
                if (doubleSidedValue != null)
                    material.properties.put(MaterialUsage.DOUBLE_SIDED_USAGE, new BooleanProperty(doubleSidedValue.asBoolean()));

                // Every texture needs an id, a filename inside the base folder and a type; a
                // missing one throws before the texture is stored.
                JsonValue2 jsonValue = materialJson.find("textures");
                if (jsonValue != null)
                    for (JsonValue2 textureJson : jsonValue.asArray()) {
                        GltfTexture texture = new GltfTexture();
                        JsonObject jsonTexture = textureJson.asObject();
                        String id = jsonTexture.getString("id", null);
                        if (id == null)
                            throw new AbstractModelLoader.LoadException(MaterialParser.class, "Material's texture has no id.");
                        texture.name = id;

                        String filename = jsonTexture.getString("filename", null);
                        if (filename == null)
                            throw new AbstractModelLoader.LoadException(MaterialParser.class, ModelHelpers.concat("Material's Texture ", id, " needs a filename."));
                        // The check and the stored URI both use the lowercased filename, so the
                        // path that is checked is exactly the path that is used.
                        if (!isRelativeInsideBase(filename.toLowerCase()))
                            throw new AbstractModelLoader.LoadException(MaterialParser.class, ModelHelpers.concat("Material's Texture ", id, " has a filename outside the model folder."));
                        // A slash is added only when basePath is non-empty and lacks one:
                        // "models/chair" plus "tex/a.png" gives "models/chair/tex/a.png",
                        // "models/" gives "models/tex/a.png", and an empty basePath leaves the
                        // filename alone.
                        texture.uri = binaryData.basePath + (binaryData.basePath.isEmpty() || binaryData.basePath.endsWith("/") ? "" : "/") + filename.toLowerCase();

                        // uv translation
                        texture.offset = parseVector("uvTranslation", jsonTexture.find("uvTranslation"), 0, 0);
                        // uv scaling
                        texture.scale = parseVector("uvScaling", jsonTexture.find("uvScaling"), 1, 1);
                        // uv map
                        texture.texCoord = jsonTexture.getInt("uvMap", 0);

                        // image metadata is only read when images are loaded
                        if (binaryData.loadImages) {
                            // image resolution
                            JsonValue2 imageResolutionValue = jsonTexture.find("image_resolution");
                            // Resolution uses parseVector, so a present value must still hold
                            // exactly two numbers.
                            if (imageResolutionValue != null)
                                texture.resolution = parseVector("image_resolution", imageResolutionValue, 0, 0);

                            // DPI
                            JsonValue2 dpiValue = jsonTexture.find("dpi");
                            // dpi is read as an integer and left at the texture's default when
                            // absent.
                            if (dpiValue != null)
                                texture.dpi = dpiValue.asInt();
                        }

                        // texture usage
                        MaterialUsage usage;
                        // The type is checked only after the id and filename, so a texture lacking
                        // several fields reports the earliest missing one.
                        String type = textureJson.asObject().getString("type", null);
                        if (type == null)
                            throw new AbstractModelLoader.LoadException(MaterialParser.class, "Material's texture " + texture.name + " needs a type.");
                        // Unlike the shading type, texture types must match in uppercase exactly;
                        // "diffuse" falls through to UNKNOWN_USAGE rather than failing.
                        switch (type) {
                            case "DIFFUSE":
                                usage = MaterialUsage.DIFFUSE_TEXTURE_USAGE;
                                break;
                            case "AMBIENT":
                                usage = MaterialUsage.AMBIENT_TEXTURE_USAGE;
                                // Only ambient textures get linear min and mag filtering here; the
                                // other types keep the filters set by the GltfTexture constructor.
                                texture.magFilter = texture.minFilter = Texture2.MinMagFilter.LINEAR;
                                break;
                            case "SPECULAR":
                                usage = MaterialUsage.SPECULAR_TEXTURE_USAGE;
                                break;
                            case "EMISSIVE":
                                usage = MaterialUsage.EMISSIVE_TEXTURE_USAGE;
                                break;
                            case "REFLECTION":
                                usage = MaterialUsage.REFLECTION_TEXTURE_USAGE;
                                break;
                            case "NORMAL":
                                usage = MaterialUsage.NORMAL_TEXTURE_USAGE;
                                break;
                            case "BUMP":
                                usage = MaterialUsage.BUMP_TEXTURE_USAGE;
                                break;
                            case "TRANSPARENCY":
                                usage = MaterialUsage.OPACITY_TEXTURE_USAGE;
                                break;
                            case "SHININESS":
                                usage = MaterialUsage.SHININESS_TEXTURE_USAGE;
                                break;
                            default:
                                usage = MaterialUsage.UNKNOWN_USAGE;
                        }

                        // Each texture is stored under its usage, so the texture type decides
                        // which material slot it fills.
                        material.properties.put(usage, new TextureProperty(texture));
                    }

                // The material is added only after every property and texture has parsed.
                materials.add(material);
            }

        return materials;
    }

    /**
     * The casts assume the caller passes the parsed root JsonObject and a BinaryData source; other
     * types fail with a ClassCastException before any parsing starts.
     */
    @Override
    public InnerArray loadMaterials(Object currentData, DataSource dataSource, int openGLParsing) {
        JsonObject rootObject = (JsonObject) currentData;
        BinaryData binaryData = (BinaryData) dataSource;
        return parseMaterials(rootObject, binaryData);
    }
}
