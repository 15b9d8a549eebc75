/*
 * Turns a project into a JSON string made of a version field followed by the project object.
 */
package project.export

import com.talrerel.quadenix.core.model.objects.runtime.Project
import json.JsonWriter2 as JsonWriter

class ProjectExporter(private val project: Project) {
    companion object {
        const val PROJECT_EXPORT_VERSION = 1

        @JvmStatic
        fun toJson(exporter: ProjectExporter): String {
            val jsonWriter = JsonWriter.create()
            val ids = IdSequence()
            jsonWriter.writeInteger("project_export_version", PROJECT_EXPORT_VERSION)
            jsonWriter.writeObject("project", exporter.project, ProjectSerializer(ids))
            return jsonWriter.build()
        }
    }
}
