/*
 * Writes one accessory as a JSON object. It starts with the shared part fields from PartSerializer
 * under accessory_id and location_id, then adds its anchor location, level and transformation.
 */
package project.export

import com.talrerel.quadenix.core.model.objects.server.Accessory
import json.JsonWriter2 as JsonWriter

class AccessorySerializer : PartSerializer<Accessory>() {
    override fun idKey(): String {
        return "accessory_id"
    }

    override fun parentKey(): String {
        return "location_id"
    }

    override fun accept(jsonWriter: JsonWriter, accessory: Accessory) {
        writePartFields(jsonWriter, accessory)
        // Both location_internal_id fields read the first anchor target of the accessory's
        // location, with the target and its suffix written as separate strings.
        jsonWriter.writeString(
            "location_internal_id",
            accessory.relationship().location().firstTargetAsAnchor().targetForCompatibility()
        )
        jsonWriter.writeString(
            "location_internal_id_suffix",
            accessory.relationship().location().firstTargetAsAnchor().suffix()
        )
        jsonWriter.writeLong("level", accessory.relationship().location().level)
        // The transformation is nested as an object holding position and rotation arrays.
        jsonWriter.writeObject(
            "accessory_transformation",
            accessory.transformations(),
            TransformationSerializer()
        )
    }
}
