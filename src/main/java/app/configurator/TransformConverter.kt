package app.configurator

import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import geometry.Position
import geometry.Rotation
import geometry.Transform

object TransformConverter {
    @JvmStatic
    fun <K> convertTransformations(map: Map<K, Model3D.Pose2>): Map<K, Transform> {
        return map.mapValues { entry ->
            val gdxTransformations: Model3D.Pose2 = entry.value
            val position: Position = toPosition(gdxTransformations.position)
            val rotation = gdxTransformations.rotation
            Transform(position, Rotation(rotation.a, rotation.b, rotation.c, rotation.d))
        }
    }

    @JvmStatic
    fun toPosition(vector: oc.b_2): Position {
        return Position(vector.a, vector.b, vector.c)
    }
}
