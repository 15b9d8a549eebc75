/*
 * Derives UV placement for textures from mapping JSON. createUvTransform composes a 2D matrix from
 * a mapping node's rotate, scale and offset, and createTextureInfo turns either such a matrix or
 * the root's "mapping.uvTransform" array into a GltfTexture's offset and scale. A matrix passed in
 * takes precedence over the root's mapping node.
 */
package app.gltf;

import app.json2.JsonObject;
import app.json2.JsonValue2;
import gltf.loader.BaseModelLoader;
import app.math.quaternion.Quaternion2;
import math.Matrix32;
import math.Matrix42;
import source.ModelData;
import app.math.vector.Vector22;
import app.math.vector.Vector32;
import texture.GltfTexture;

public abstract class GltfTextureLoaderBase extends MaterialLoader {

    /**
     * "rotate" is read in degrees and converted to radians; a missing scale defaults to (1, 1) and
     * a missing offset to (0, 0).
     */
    public Matrix32 createUvTransform(JsonValue2 mappingNode) {
        Matrix32 transform = new Matrix32();
        transform.rotate((float) Math.toRadians(mappingNode.asObject().getFloat("rotate", 0)));
        // Scale the rotation coefficients
        Vector22 scale = MaterialParser.parseVector("scale", mappingNode.asObject().find("scale"), 1, 1);
        // Entries 0 and 3 are multiplied by scale.x and entries 1 and 4 by scale.y, the pairs
        // createTextureInfo later measures to recover the scale.
        transform.values[0] *= scale.x;
        transform.values[3] *= scale.x;
        transform.values[1] *= scale.y;
        transform.values[4] *= scale.y;
        // Translation coefficients
        Vector22 position = MaterialParser.parseVector("offset", mappingNode.asObject().find("offset"), 0, 0);
        // Entries 6 and 7 hold the offset.
        transform.values[6] = position.x;
        transform.values[7] = position.y;
        return transform;
    }

    /**
     * With neither a mapping matrix nor a root "mapping" node, the texture keeps offset (0, 0) and
     * scale (1, 1).
     */
    public GltfTexture createTextureInfo(JsonObject root, JsonObject textureInfo, Matrix32 mapping, int texCoordIndex,
                                     ModelData data) {
        GltfTexture texture = new GltfTexture();
        texture.offset = new Vector22(0, 0);
        texture.scale = new Vector22(1, 1);
        texture.texCoord = texCoordIndex;
        if (mapping != null) {
            texture.offset.mul(mapping);
            // Each scale axis is the length of the pair scaled above; e.g. entries 0 and 3 equal
            // to 2 and 0 give scale.x = 2, and 0.6 and 0.8 give 1.
            texture.scale.set(
                    (float) Math.sqrt(mapping.values[0] * mapping.values[0] + mapping.values[3] * mapping.values[3]),
                    (float) Math.sqrt(mapping.values[1] * mapping.values[1] + mapping.values[4] * mapping.values[4]));
        } else if (root.find("mapping") != null) {
            JsonValue2 uvTransform = root.find("mapping").asObject().find("uvTransform");
            if (uvTransform != null) {
                Matrix42 transform = BaseModelLoader.createMatrix(uvTransform.asArray());
                Vector32 outVec = new Vector32(0, 0, 0);
                // Get Origin coordinates
                transform.getTranslation(outVec);
                texture.offset.x = outVec.x;
                texture.offset.y = outVec.y;
                // Get Scale
                transform.getScale(outVec);
                texture.scale.x = outVec.x;
                texture.scale.y = outVec.y;
                // Get rotation
                Quaternion2 rot = new Quaternion2();
                transform.getRotation(rot, false);
                Matrix32 refMantrix = new Matrix32();
                // The angle is taken about the Z axis and treated as degrees by the conversions
                // below.
                double degrees = rot.getAngleAround(Vector32.UNIT_Z);
                Vector32 axis = Vector32.UNIT_Z;
                // Rotation matrix of the angle around the axis
                float l_cos = (float) Math.cos((double) Math.toRadians(degrees));
                float l_sin = (float) Math.sin((double) Math.toRadians(degrees));
                // With axis UNIT_Z (x = y = 0, z = 1) the nine entries reduce to cos, -sin, 0,
                // sin, cos, 0, 0, 0, 1, a plain rotation about Z applied to the offset afterwards.
                refMantrix.values[0] = l_cos + (1 - l_cos) * axis.x * axis.x;
                refMantrix.values[1] = (1 - l_cos) * axis.x * axis.y - axis.z * l_sin;
                refMantrix.values[2] = (1 - l_cos) * axis.z * axis.x + axis.y * l_sin;
                refMantrix.values[3] = (1 - l_cos) * axis.x * axis.y + axis.z * l_sin;
                refMantrix.values[4] = l_cos + (1 - l_cos) * axis.y * axis.y;
                refMantrix.values[5] = (1 - l_cos) * axis.y * axis.z - axis.x * l_sin;
                refMantrix.values[6] = (1 - l_cos) * axis.z * axis.x - axis.y * l_sin;
                refMantrix.values[7] = (1 - l_cos) * axis.y * axis.z + axis.x * l_sin;
                refMantrix.values[8] = l_cos + (1 - l_cos) * axis.z * axis.z;
                // then transform coordinate (equivalent to apply an rotation)
                texture.offset.mul(refMantrix);
            }
        }
        return texture;
    }

}
