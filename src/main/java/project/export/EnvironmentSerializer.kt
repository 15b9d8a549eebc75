/*
 * Writes the project's environment as its type plus type-specific data. A 3D room writes the
 * room's configuration through ConfigurationSerializer using the shared IdSequence. A server
 * capture writes only the capture id, and NONE writes just the type. Any other type throws
 * IllegalArgumentException.
 */
package project.export

import app.functional.BiConsumer
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.environments.EnvironmentManager
import json.JsonWriter2 as JsonWriter

internal class EnvironmentSerializer(private val configurationIds: IdSequence) :
    BiConsumer<JsonWriter, EnvironmentManager> {
    override fun accept(jsonWriter: JsonWriter, manager: EnvironmentManager) {
        jsonWriter.writeString("environment_type", manager.type().serverValue())
        when (manager.type()) {
            EnvironmentType.ROOM_3D -> jsonWriter.writeObject(
                "room",
                manager.room().configuration(),
                ConfigurationSerializer(configurationIds)
            )
            EnvironmentType.SERVER_CAPTURE -> {
                // !! throws if a server-capture environment has no capture.
                val capture = manager.serverCaptures().capture()!!
                jsonWriter.writeLong("server_capture", capture.id())
            }
            EnvironmentType.NONE -> {
            }
            else -> throw IllegalArgumentException("Unsupported environment type : " + manager.type())
        }
    }
}
