/*
 * Reads the materials section of a binary model stream into a list of GltfMaterial objects.
 * loadMaterials reads a material count from the DataInputStream passed as dataContent, then calls
 * readMaterial that many times. readMaterial consumes one record field by field in a fixed order,
 * so any change to the read order must be matched by the writer. Optional values are tested with
 * present, which reads one int flag. Any IOException, including an EOFException when the stream
 * ends early, is rethrown as a LoadException.
 */
package app.gltf;

import app.model.loader.AbstractModelLoader;
import collection.InnerArray;
import graphics.Color2;
import app.math.vector.Vector22;
import material.GltfMaterial;
import material.GltfMaterial.BooleanProperty;
import material.GltfMaterial.ColorValue;
import material.GltfMaterial.FloatValue;
import material.GltfMaterial.TextureProperty;
import material.MaterialUsage;
import source.BinaryData;
import source.DataSource;
import texture.GltfTexture;
import texture.Texture2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the materials section of a binary model (BinaryModelLoader): the fields of MaterialParser's
 * JSON materials, in the same order, written with DataOutputStream. Optional values are preceded
 * by an int flag, 1 when present, as the mesh part bounds are.
 */
public final class BinaryDecoder extends MaterialLoader {

    /**
     * The order of this array is the order of the color records in the stream. Each record is a
     * flag, followed by four floats when the flag is 1. Reordering the array would shift every
     * later field.
     */
    private static final MaterialUsage[] COLOR_USAGES = {
            MaterialUsage.DIFFUSE_USAGE, MaterialUsage.AMBIENT_USAGE, MaterialUsage.EMISSIVE_USAGE,
            MaterialUsage.SPECULAR_USAGE, MaterialUsage.REFLECTION_USAGE
    };

    /**
     * These optional floats are read right after the always-present shininess, in this order, each
     * preceded by its own flag.
     */
    private static final MaterialUsage[] FLOAT_USAGES = {
            MaterialUsage.DIFFUSE_COEF_USAGE, MaterialUsage.SPECULAR_COEF_USAGE, MaterialUsage.OPACITY_USAGE
    };

    @Override
    public InnerArray loadMaterials(Object dataContent, DataSource source, int rootElement) {
        // Both casts fail with ClassCastException on other types, and that exception is not
        // wrapped in LoadException.
        final DataInputStream in = (DataInputStream) dataContent;
        final BinaryData binaryData = (BinaryData) source;
        final InnerArray<GltfMaterial> materials = new InnerArray<>();
        try {
            final int count = in.readInt();
            // A negative count cannot come from a valid stream. Throwing here sends it through the
            // catch below, so callers see a LoadException like any other read error.
            if (count < 0) {
                throw new IOException("Invalid material count: " + count);
            }
            for (int i = 0; i < count; i++) {
                materials.add(readMaterial(in, binaryData));
            }
        } catch (IOException e) {
            throw new AbstractModelLoader.LoadException(BinaryDecoder.class, "Error while reading materials.", e);
        }
        return materials;
    }

    /**
     * Any value other than 1, such as 0 or 2, counts as absent, and then the caller reads none of
     * that value's bytes.
     */
    private static boolean present(DataInputStream in) throws IOException {
        return in.readInt() == 1;
    }

    private static GltfMaterial readMaterial(DataInputStream in, BinaryData binaryData) throws IOException {
        // The first field of each record is the shading type string, which
        // MaterialParser.parseShadingType turns into the material's type.
        final GltfMaterial material = new GltfMaterial(MaterialParser.parseShadingType(in.readUTF()));
        final int idCount = in.readInt();
        // Math.max keeps the initial capacity from being negative; with a negative idCount the
        // loop reads no names.
        material.names = new InnerArray<>(Math.max(idCount, 0));
        for (int i = 0; i < idCount; i++) {
            material.names.add(in.readUTF());
        }
        for (MaterialUsage usage : COLOR_USAGES) {
            if (present(in)) {
                material.properties.put(usage, new ColorValue(
                        new Color2(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat())));
            }
        }
        // Shininess is always stored, as in the JSON form.
        material.properties.put(MaterialUsage.SHININESS_USAGE, new FloatValue(in.readFloat()));
        for (MaterialUsage usage : FLOAT_USAGES) {
            if (present(in)) {
                material.properties.put(usage, new FloatValue(in.readFloat()));
            }
        }
        if (present(in)) {
            material.alphaMode = parseAlphaMode(in.readUTF());
        }
        if (present(in)) {
            material.properties.put(MaterialUsage.ALPHA_MASK_USAGE, new BooleanProperty(in.readBoolean()));
        }
        if (present(in)) {
            material.properties.put(MaterialUsage.DOUBLE_SIDED_USAGE, new BooleanProperty(in.readBoolean()));
        }
        // Unlike the optional values, textures have no flags: a count comes first, then that many
        // fixed-layout records. A count of zero or below reads none.
        final int textureCount = in.readInt();
        for (int i = 0; i < textureCount; i++) {
            final GltfTexture texture = new GltfTexture();
            texture.name = in.readUTF();
            final String filename = in.readUTF().toLowerCase();
            // A slash is added only when basePath is non-empty and does not already end with one.
            // For example, "models" and "Wood.PNG" give "models/wood.png", and "models/" gives the
            // same result.
            texture.uri = binaryData.basePath + (binaryData.basePath.isEmpty() || binaryData.basePath.endsWith("/") ? "" : "/") + filename;
            texture.offset = new Vector22(in.readFloat(), in.readFloat());
            texture.scale = new Vector22(in.readFloat(), in.readFloat());
            texture.texCoord = in.readInt();
            // Resolution and dpi are always read, even when they are then discarded, so the stream
            // stays aligned for the next field.
            final Vector22 resolution = new Vector22(in.readFloat(), in.readFloat());
            final int dpi = in.readInt();
            // Image metadata is kept only when images are loaded, as MaterialParser does.
            if (binaryData.loadImages) {
                // A zero resolution is treated as unknown and leaves texture.resolution unset.
                if (!resolution.isZero()) {
                    texture.resolution = resolution;
                }
                texture.dpi = dpi;
            }
            final MaterialUsage usage = usageOf(in.readUTF());
            // Only ambient textures get LINEAR for both the minification and magnification
            // filters; other usages keep GltfTexture's defaults.
            if (usage == MaterialUsage.AMBIENT_TEXTURE_USAGE) {
                texture.magFilter = texture.minFilter = Texture2.MinMagFilter.LINEAR;
            }
            material.properties.put(usage, new TextureProperty(texture));
        }
        return material;
    }

    /** The texture type names of MaterialParser; an unknown one is kept as UNKNOWN_USAGE. */
    private static MaterialUsage usageOf(String type) {
        // Matching is exact and case-sensitive, so "diffuse" maps to UNKNOWN_USAGE.
        switch (type) {
            case "DIFFUSE":
                return MaterialUsage.DIFFUSE_TEXTURE_USAGE;
            case "AMBIENT":
                return MaterialUsage.AMBIENT_TEXTURE_USAGE;
            case "SPECULAR":
                return MaterialUsage.SPECULAR_TEXTURE_USAGE;
            case "EMISSIVE":
                return MaterialUsage.EMISSIVE_TEXTURE_USAGE;
            case "REFLECTION":
                return MaterialUsage.REFLECTION_TEXTURE_USAGE;
            case "NORMAL":
                return MaterialUsage.NORMAL_TEXTURE_USAGE;
            case "BUMP":
                return MaterialUsage.BUMP_TEXTURE_USAGE;
            case "TRANSPARENCY":
                return MaterialUsage.OPACITY_TEXTURE_USAGE;
            case "SHININESS":
                return MaterialUsage.SHININESS_TEXTURE_USAGE;
            default:
                return MaterialUsage.UNKNOWN_USAGE;
        }
    }
}
