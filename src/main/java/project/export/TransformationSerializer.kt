/*
 * Writes a transformation as two float arrays: position as x, y, z and rotation as four
 * components.
 */
package project.export

import app.functional.BiConsumer
import geometry.Transformations
import json.JsonWriter2 as JsonWriter

internal class TransformationSerializer : BiConsumer<JsonWriter, Transformations> {
    override fun accept(jsonWriter: JsonWriter, transformations: Transformations) {
        jsonWriter.writeFloatArray(
            "position",
            listOf(
                transformations.position.x, transformations.position.y,
                transformations.position.z
            )
        )
        // Rotation puts w last and has four values, against three for position, so readers must
        // not assume equal lengths.
        jsonWriter.writeFloatArray(
            "rotation",
            listOf(
                transformations.rotation.x, transformations.rotation.y,
                transformations.rotation.z, transformations.rotation.w
            )
        )
    }
}
