/*
 * Serves project data read-only from the JSON settings held by a ProjectImporter, and returns it
 * as Row results. Each query returns a JsonRowReader. Its fillRows walks the project nodes from
 * projectsOf and builds one map per row, keyed by column index. Its writeRow copies those entries
 * to the output reader with typed putters at the same indices. Every write method throws
 * NotImplementedError, isLoaded reports false and observeAll yields no rows.
 */
package app.json

import app.provider.AbstractJsonProvider
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.util.Collections
import json.JsonNode
import app.persistence.ProjectStore
import project.io.ProjectImporter
import app.data.row.Row

class JsonProjectStorage(provider: ProjectImporter) : AbstractJsonProvider(provider), ProjectStore {

    /**
     * Row source with no rows: fillRows adds nothing and writeRow writes nothing, so observeAll
     * returns an empty result.
     */
    class EmptyRowSet : JsonRowReader() {
        override fun fillRows(rows: MutableList<Map<Int, Any?>>) {}
        override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {}
    }

    /**
     * Each row has column 0 id, 1 name, 2 date, 3 environment_type read from the project's
     * environment node, and 4 always null. When name is null every project gives a row; otherwise
     * only projects whose id equals name do, so name 7 over projects with ids 3 and 7 gives one
     * row.
     */
    override fun resultsFor(corporate: Boolean, local: Boolean, name: Long?, search: ProjectSearch?): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectStorage)) {
                    val project_row: MutableMap<Int, Any?> = LinkedHashMap()
                    val id = project.getChildLong("id")
                    if (name != null) {
                        if (name == id) {
                            project_row[0] = id
                            project_row[1] = project.getChildValue("name")
                            project_row[2] = project.getChildValue("date")

                            val envNode: JsonNode = JsonCaptureProvider.readEnvironment(project)
                            project_row[3] = envNode.getChildValue("environment_type")

                            project_row[4] = null
                            rows.add(project_row)
                        }
                    } else {
                        project_row[0] = id
                        project_row[1] = project.getChildValue("name")
                        project_row[2] = project.getChildValue("date")

                        val envNode: JsonNode = JsonCaptureProvider.readEnvironment(project)
                        project_row[3] = envNode.getChildValue("environment_type")

                        project_row[4] = null
                        rows.add(project_row)
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                // Column 0 goes out as a long and columns 1 to 4 as strings, matching the indices
                // fillRows used.
                output.putLong(0, input[0])
                output.putString(1, input[1])
                output.putString(2, input[2])
                output.putString(3, input[3])
                output.putString(4, input[4])
            }
        }
    }

    /**
     * Gives one single-column row per project whose id equals projectId; projects without an id
     * are skipped, and duplicate ids give duplicate rows.
     */
    override fun observeProject(projectId: Long): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectStorage)) {
                    val project_row: MutableMap<Int, Any?> = LinkedHashMap()
                    val id = project.getChildLong("id")
                    if (id != null) {
                        if (projectId == id) {
                            project_row[0] = id
                            rows.add(project_row)
                        }
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
            }
        }
    }

    override fun isLoaded(): Boolean {
        return false
    }

    override fun save(project: Project, filtered: Boolean, tagged: Boolean): Long {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun deleteById(id: Long): Long {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun delete(project: Project) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun update(project: Project) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun addItems(n: Long, os: List<Long>) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    override fun removeItems(n: Long, os: List<Long>) {
        throw NotImplementedError("Not implemented in json provider !")
    }

    /**
     * Gives one row per configuration of each project whose id is in ids, with column 0 the
     * configuration id and column 1 the project id. For ids {5} and project 5 with two
     * configurations, two rows result.
     */
    override fun observeByIds(ids: Set<Long>): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectStorage)) {
                    val id = project.getChildLong("id")
                    if (ids.contains(id)) {
                        //get configs
                        val configurations = project.getFirstChild("configurations")
                        for (config in configurations.getItems()) {
                            val project_row: MutableMap<Int, Any?> = LinkedHashMap()
                            project_row[0] = config.getChildLong("id")
                            project_row[1] = id
                            rows.add(project_row)
                        }
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
            }
        }
    }

    /**
     * Lists every project's id as a single-column row, whatever the value of catalogue.
     */
    override fun observeFiltered(catalogue: Boolean): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                for (project in projectsOf(this@JsonProjectStorage)) {
                    val project_row: MutableMap<Int, Any?> = LinkedHashMap()
                    val id = project.getChildLong("id")
                    project_row[0] = id
                    rows.add(project_row)
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
            }
        }
    }

    override fun observeAll(): Row {
        return EmptyRowSet()
    }

    companion object {
        /**
         * The provider's importer must be a ProjectImporter, or the cast throws
         * ClassCastException.
         */
        fun projectsOf(jsonProjectStorage: AbstractJsonProvider): List<JsonNode> {
            return readProjects(jsonProjectStorage.importer as ProjectImporter)
        }

        fun readProjects(provider: ProjectImporter): List<JsonNode> {
            // Project nodes are the children under the key project; when that key is absent an
            // empty list is returned, so every query yields no rows.
            val projects = provider.settings.children["project"]
            return projects ?: Collections.emptyList()
        }
    }
}
