/*
 * Writes one shade. It includes the shared part fields under shade_id and zone_id, its 3D material
 * ids joined into one string, and optional opaque and rotated attributes. Those attributes come
 * from the configuration's state for the shade's parent instance, and the shade's rotation offset
 * is written last.
 */
package project.export

import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone
import json.JsonWriter2 as JsonWriter

class ShadeSerializer : PartSerializer<Shade>() {
    override fun idKey(): String {
        return "shade_id"
    }

    override fun parentKey(): String {
        return "zone_id"
    }

    override fun accept(jsonWriter: JsonWriter, shade: Shade) {
        writePartFields(jsonWriter, shade)
        jsonWriter.writeString(
            "material_ids",
            Zone.materialIdsToString(shade.relationship().location().targetsFor3D)
        )
        // !! throws if the shade has no configuration.
        val configuration = shade.configuration()!!
        val state = configuration.instanceState(shade.relationship().location().parentId)
        // Each attribute is written only when the state holds a value, so a null from isOpaque or
        // isRotated leaves that attribute out. The booleans are written as the text true or false.
        state.isOpaque()?.let { opaque: Boolean ->
            jsonWriter.writeAttribute(
                "opaque",
                if (opaque) "true" else "false"
            )
        }
        state.isRotated()?.let { rotated: Boolean ->
            jsonWriter.writeAttribute(
                "rotated",
                if (rotated) "true" else "false"
            )
        }
        jsonWriter.writeFloat("rotation_offset", shade.configuration()?.rotationOffset(shade))
    }
}
