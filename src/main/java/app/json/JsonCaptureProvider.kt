/*
 * Serves capture lookups from imported project JSON through the CaptureStore interface. Each of
 * the two observe methods returns a JsonRowReader that finds the project with the matching id and
 * emits at most one single-column Long row. observeProject takes the environment's server_capture
 * value, and observeCapture takes the id of the environment's room. readEnvironment is shared with
 * JsonConfigurationProvider to reach a project's environment node. Every write, delete and other
 * query throws NotImplementedError, so this store supports reads only.
 */
package app.json

import app.data.row.Row
import app.persistence.CaptureStore
import app.provider.AbstractJsonProvider
import app.util.Pair2
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import json.JsonNode
import project.io.ProjectImporter

class JsonCaptureProvider(provider: ProjectImporter) :
    AbstractJsonProvider(provider), CaptureStore {

    override fun observeProject(id: Long): Row {
        // The reader's init calls fillRows, so the project search runs when this object is
        // constructed, not when rows are iterated.
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                // If no project has this id, rows stays empty and the reader reports no row
                // available.
                val capture: JsonNode? = JsonProjectStorage.projectsOf(this@JsonCaptureProvider)
                    .find { it.getChildLong("id") == id }
                if (capture != null) {
                    val project = readEnvironment(capture)
                        .getChildLong("server_capture")
                    if (project != null) {
                        val data: MutableMap<Int, Any?> = mutableMapOf<Int, Any?>()
                        data[0] = project
                        rows.add(data)
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                // Column 0 is the Long from fillRows; putLong casts it and throws if it holds
                // anything else.
                output.putLong(0, input[0])
            }
        }
    }

    companion object {

        fun readEnvironment(jsonProject: JsonNode): JsonNode {
            // getFirstChild is used without a null check, so every project passed in is expected
            // to have an environment node.
            return jsonProject.getFirstChild("environment")
        }

    }

    override fun observeCapture(id: Long): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                val ids = JsonProjectStorage.projectsOf(this@JsonCaptureProvider)
                val capture: JsonNode? = ids
                    .find { it.getChildLong("id") == id }
                if (capture != null) {
                    // A project whose environment has no room gives no row.
                    val room = readEnvironment(capture).getFirstChild("room")
                    if (room != null) {
                        val data: MutableMap<Int, Any?> = mutableMapOf<Int, Any?>()
                        // The room's id is asserted non-null, so a room without an id throws
                        // NullPointerException while the reader is constructed.
                        data[0] = room.getChildLong("id")!!
                        rows.add(data)
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
            }
        }
    }

    override fun delete(capture: BaseCapture) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun observeLatest(type: BaseCapture.CaptureType, ownerId: Long): Row {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun reset(type: BaseCapture.CaptureType, i: Long) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun insertAll(idPairs: List<Pair2<Long, Long>>): MutableList<Long> {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun insertRoomLinks(ownerCapture: List<Pair2<Long, Long>>) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun markCaptured(type: BaseCapture.CaptureType, id: Long) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun insert(capture: BaseCapture, vararg savingModes: CaptureSavingModes.SavingMode) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun listCaptured(
        type: BaseCapture.CaptureType,
        nonCaptured: Set<BaseCapture>,
        ownerId: Long
    ): MutableList<Long> {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun observeFor(type: BaseCapture.CaptureType, ownerId: Long): Row {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun observeAll(type: BaseCapture.CaptureType, ids: List<Long>): Row {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun observeByType(type: BaseCapture.CaptureType, ownerId: Long): Row {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun listIds(type: BaseCapture.CaptureType, nonCaptured: Set<BaseCapture>): MutableList<Long> {
        throw NotImplementedError("Not implemented in json provider !")
    }

}
