/*
 * Exposes furniture configurations stored in imported project JSON through the ConfigurationStore
 * row interface. Each observe method locates a node with findConfiguration and returns a
 * JsonRowReader that flattens it into Int-keyed column maps during construction. observeItem gives
 * one 20-column row for the configuration itself, observeByParent gives one 14-column row per
 * accessory, and observeById gives one 8-column row per shade. writeRow then copies each map into
 * the reader's values with the type its column expects. Writes do nothing: delete reports false,
 * save stores nothing and getConfigurationId throws.
 */
package app.json

import app.data.row.Row
import app.persistence.ConfigurationStore
import app.provider.AbstractJsonProvider
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import json.JsonNode
import project.io.ProjectImporter

class JsonConfigurationProvider(provider: ProjectImporter) :
    AbstractJsonProvider(provider), ConfigurationStore {

    override fun observeItem(configurationId: Long): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                // findConfiguration can also return a room node, and such a node is read here with
                // the same field names.
                val configuration: JsonNode? = JsonConfigurationProvider.findConfiguration(
                    this@JsonConfigurationProvider, configurationId
                )
                if (configuration != null) {
                    val data: MutableMap<Int, Any?> = mutableMapOf<Int, Any?>()
                    data[0] = configuration.getChildLong("id")
                    data[1] = configuration.getChildLong("furniture_id")
                    // Columns 2 and 13 are always null from this source, and writeRow passes them
                    // on as null Longs.
                    data[2] = null
                    data[3] = configuration.getChildValue("date")
                    val transformation = configuration.getFirstChild("furniture_transformations")

                    // The position list fills columns 4 to 6 in order.
                    val positions = transformation.getFirstChild("position").getItems()
                    // require throws IllegalArgumentException with the count; for example, a
                    // two-item position fails with "Trying to read 2 positions, expected 3" and
                    // aborts construction of the reader.
                    require(positions.size == 3) { "Trying to read ${positions.size} positions, expected 3" }
                    data[4] = positions[0].float
                    data[5] = positions[1].float
                    data[6] = positions[2].float

                    // The rotation list must hold exactly four items, stored in columns 7 to 10;
                    // any other count throws the same way.
                    val rotations = transformation.getFirstChild("rotation").getItems()
                    require(rotations.size == 4) { "Trying to read ${rotations.size} rotations, expected 4" }
                    data[7] = rotations[0].float
                    data[8] = rotations[1].float
                    data[9] = rotations[2].float
                    data[10] = rotations[3].float
                    data[11] = configuration.getChildLong("dressing_theme_id")
                    data[12] = configuration.getChildLong("assembly_theme_id")
                    data[13] = null
                    data[14] = configuration.getChildValue("param_type")
                    // Columns 15 and 16 are the only Int columns in this row; the three dimensions
                    // that follow are Floats.
                    data[15] = configuration.getChildInteger("param_count")
                    data[16] = configuration.getChildInteger("param_door_width")
                    data[17] = configuration.getChildFloat("param_depth")
                    data[18] = configuration.getChildFloat("param_height")
                    data[19] = configuration.getChildFloat("param_width")

                    rows.add(data)
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                // Each column is cast back to the type it was filled with; a mismatch, such as an
                // Int in a putLong column, throws ClassCastException.
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putFloat(4, input[4])
                output.putFloat(5, input[5])
                output.putFloat(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putLong(11, input[11])
                output.putLong(12, input[12])
                output.putLong(13, input[13])
                output.putString(14, input[14])
                // Int columns are cast and stored in values directly, not through the String, Long
                // or Float helpers.
                output.values[15] = input[15] as Int?
                output.values[16] = input[16] as Int?
                output.putFloat(17, input[17])
                output.putFloat(18, input[18])
                output.putFloat(19, input[19])
            }
        }
    }

    override fun observeByParent(configurationId: Long): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                val configuration: JsonNode? = JsonConfigurationProvider.findConfiguration(
                    this@JsonConfigurationProvider, configurationId
                )
                if (configuration != null) {
                    // findChild gives null when the configuration has no accessories node, which
                    // leaves the reader empty instead of failing.
                    val accessories = configuration.findChild("accessories")?.getItems()
                    if (accessories != null) {
                        for (accessory in accessories) {
                            val item = mutableMapOf<Int, Any?>()
                            item[0] = accessory.getChildLong("relationship_id")
                            item[1] = accessory.getChildLong("accessory_id")
                            item[2] = accessory.getChildLong("parent_id")
                            item[3] = accessory.getChildLong("location_id")
                            item[4] = accessory.getChildValue("location_internal_id")
                            item[5] = accessory.getChildValue("location_internal_id_suffix")
                            item[6] = accessory.getChildLong("level")

                            // Unlike the accessories list, the transformation is fetched with
                            // getFirstChild, so every accessory is expected to carry one.
                            val transformation = accessory.getFirstChild("accessory_transformation")

                            val positions = transformation.getFirstChild("position").getItems()
                            // The size checks match observeItem, and one malformed accessory
                            // throws and aborts the whole reader, not just its own row.
                            require(positions.size == 3) { "Trying to read ${positions.size} positions, expected 3" }
                            item[7] = positions[0].float
                            item[8] = positions[1].float
                            item[9] = positions[2].float

                            val rotations = transformation.getFirstChild("rotation").getItems()
                            require(rotations.size == 4) { "Trying to read ${rotations.size} rotations, expected 4" }
                            item[10] = rotations[0].float
                            item[11] = rotations[1].float
                            item[12] = rotations[2].float
                            item[13] = rotations[3].float

                            rows.add(item)
                        }
                    }
                }
            }

            /**
             * The layout mirrors fillRows: ids and level as Longs, the two location strings at 4
             * and 5, then seven Floats for position and rotation.
             */
            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putLong(3, input[3])
                output.putString(4, input[4])
                output.putString(5, input[5])
                output.putLong(6, input[6])
                output.putFloat(7, input[7])
                output.putFloat(8, input[8])
                output.putFloat(9, input[9])
                output.putFloat(10, input[10])
                output.putFloat(11, input[11])
                output.putFloat(12, input[12])
                output.putFloat(13, input[13])
            }
        }
    }

    override fun observeById(configurationId: Long): Row {
        return object : JsonRowReader() {
            override fun fillRows(rows: MutableList<Map<Int, Any?>>) {
                val configuration: JsonNode? = JsonConfigurationProvider.findConfiguration(
                    this@JsonConfigurationProvider, configurationId
                )
                if (configuration != null) {
                    // As with accessories, a configuration without a shades node yields an empty
                    // reader.
                    val shades = configuration.findChild("shades")?.getItems()
                    if (shades != null) {
                        for (shade in shades) {
                            val item = mutableMapOf<Int, Any?>()
                            item[0] = shade.getChildLong("relationship_id")
                            item[1] = shade.getChildLong("shade_id")
                            item[2] = shade.getChildLong("zone_id")
                            // material_ids stays one String value, which writeRow stores through
                            // putString.
                            item[3] = shade.getChildValue("material_ids")
                            item[4] = shade.getChildLong("parent_id")
                            // opaque and rotated are null when the node is absent and otherwise
                            // take the node's boolean.
                            item[5] = shade.findChild("opaque")?.boolean
                            item[6] = shade.findChild("rotated")?.boolean
                            item[7] = shade.getChildFloat("rotation_offset")

                            rows.add(item)
                        }
                    }
                }
            }

            override fun writeRow(output: JsonRowReader, input: Map<Int, Any?>) {
                output.putLong(0, input[0])
                output.putLong(1, input[1])
                output.putLong(2, input[2])
                output.putString(3, input[3])
                output.putLong(4, input[4])
                // The Boolean columns 5 and 6 are cast and stored in values directly.
                output.values[5] = input[5] as Boolean?
                output.values[6] = input[6] as Boolean?
                output.putFloat(7, input[7])
            }
        }
    }

    /**
     * This provider stores no configuration, so none is deleted.
     */
    override fun delete(configurationId: Long): Boolean {
        return false
    }

    override fun save(configuration: Configuration) {}

    override fun getConfigurationId(config: Configuration): Long {
        throw NotImplementedError("Cannot save a configuration using the json provider !")
    }

    companion object {

        /**
         * Looks the configuration up in each project, among its configurations and then its room
         */
        fun findConfiguration(provider: JsonConfigurationProvider, configurationId: Long): JsonNode? {
            // An id that is neither a configuration nor a room of any project gives null.
            val projects = JsonProjectStorage.projectsOf(provider)
            // Projects are scanned in order and each project's configurations are checked before
            // its room, so an id found as both returns the configuration node.
            for (project in projects) {
                // getFirstChild means every project is expected to have a configurations node.
                val configurations = project.getFirstChild("configurations")
                for (item in configurations.getItems()) {
                    val id = item.getChildLong("id")
                    // Configurations without an id are skipped rather than compared.
                    if (id != null) {
                        if (id == configurationId) {
                            return item
                        }
                    }
                }
                val room = JsonCaptureProvider.readEnvironment(project).findChild("room")
                // With no room, null never equals the Long id, so the search moves on to the next
                // project.
                if (room?.getChildLong("id") == configurationId) return room
            }
            return null
        }

    }

}
