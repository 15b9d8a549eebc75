/*
 * Base for serializers of parts belonging to a configuration. Subclasses supply the key names for
 * the part id and for its compatibility target id, and call writePartFields before their own
 * fields.
 */
package project.export

import app.functional.BiConsumer
import com.talrerel.quadenix.core.model.objects.server.BasePart
import json.JsonWriter2 as JsonWriter

abstract class PartSerializer<T : BasePart<*, *>> : BiConsumer<JsonWriter, T> {
    abstract fun idKey(): String
    abstract fun parentKey(): String
    /**
     * relationship_id and parent_id are written under the same keys for every part. Only the last
     * two keys change with the subclass.
     */
    fun writePartFields(jsonWriter: JsonWriter, t: T) {
        jsonWriter.writeLong("relationship_id", t.relationship().id())
        jsonWriter.writeLong("parent_id", t.relationship().location().parentId)
        jsonWriter.writeLong(idKey(), t.id())
        jsonWriter.writeLong(parentKey(), t.relationship().compatibility().targetId)
    }
}
