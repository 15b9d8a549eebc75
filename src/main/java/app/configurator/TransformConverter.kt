/*
 * Converts engine poses to geometry Transformations, keeping each map key. The position's x, y and
 * z become a Translation, and the rotation's x, y, z and w go to Rotation in that order. mapValues
 * builds a new map and leaves the input unchanged.
 */
package app.configurator

import app.math.vector.Vector32
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import geometry.Translation
import geometry.Rotation
import geometry.Transformations

object TransformConverter {
    @JvmStatic
    fun <K> convertTransformations(map: Map<K, Model3D.Pose2>): Map<K, Transformations> {
        return map.mapValues { entry ->
            val gdxTransformations: Model3D.Pose2 = entry.value
            val position: Translation = toPosition(gdxTransformations.position)
            val rotation = gdxTransformations.rotation
            Transformations(position, Rotation(rotation.x, rotation.y, rotation.z, rotation.w))
        }
    }

    @JvmStatic
    fun toPosition(vector: Vector32): Translation {
        return Translation(vector.x, vector.y, vector.z)
    }
}
