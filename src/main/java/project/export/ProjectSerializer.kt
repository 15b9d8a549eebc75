/*
 * Writes the project object: id, update date, name when it is non-empty, every configuration as an
 * array, and then the environment. Both nested serializers get the same IdSequence. Because
 * configurations are written first, the room configuration's id continues after theirs.
 */
package project.export

import app.functional.BiConsumer
import util.DateFormatter
import com.talrerel.quadenix.core.model.objects.runtime.Project
import json.JsonWriter2 as JsonWriter

internal class ProjectSerializer(private val serializerIds: IdSequence) :
    BiConsumer<JsonWriter, Project> {
    override fun accept(jsonWriter: JsonWriter, project: Project) {
        jsonWriter.writeLong("id", project.id())
        jsonWriter.writeString("date", DateFormatter.format(project.lastUpdateDate))
        // An empty name is left out entirely.
        if (project.name().length != 0) jsonWriter.writeString("name", project.name())
        jsonWriter.writeArray(
            "configurations",
            project.configurations.values,
            ConfigurationSerializer(serializerIds)
        )
        jsonWriter.writeObject("environment", project.environment(), EnvironmentSerializer(serializerIds))
    }
}
