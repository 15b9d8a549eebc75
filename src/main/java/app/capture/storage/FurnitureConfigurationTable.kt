/*
 * Persists furniture configurations in three SQL tables: one main row per configuration, plus
 * accessory and shade child rows keyed by configuration_id. toRowValues turns a Configuration into
 * the main row, and fillRelationRows turns its accessories and shades into child rows.
 * getConfigurationId inserts both kinds of row and writes the generated id back onto the
 * configuration; save needs that id, and it replaces all child rows before updating the main row.
 * The observe methods read rows back with typed column lists that must follow the column order set
 * in createTable. delete removes only the main row; the child tables declare ON DELETE CASCADE for
 * their rows.
 */
package app.capture.storage

import app.database.dropOrClear
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.InstanceState
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.core.model.objects.server.Zone
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.persistence.ConfigurationStore
import app.db.schema.FurnitureConfigurationAccessoryColumns
import app.db.schema.FurnitureConfigurationColumns
import app.db.schema.FurnitureConfigurationShadeColumns
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValuesBuilder
import util.DateFormatter
import java.util.Date

class FurnitureConfigurationTable(
    storageManager: StorageManager, dataLayerType: DataLayerType?
) : Table(storageManager), ConfigurationStore {
    /**
     * Builds the main-table row for one configuration. includeCreation is true only on the insert
     * path in getConfigurationId, so created_at, which the schema declares NOT NULL, is stamped
     * once, and a later save leaves it untouched.
     */
    fun toRowValues(configuration: Configuration, includeCreation: Boolean): ValuesBuilder {
        val container = ValuesBuilder()
        container.putLong("furniture_id", configuration.furniture().id())
        container.putLong("predefined_project_origin_id", configuration.predefinedProjectOrigin?.id())
        if (includeCreation) {
            container.putString("created_at", DateFormatter.formatDate(Date()))
        }
        configuration.transformations().let {
            container.putFloat("position_x", it.position.x)
            container.putFloat("position_y", it.position.y)
            container.putFloat("position_z", it.position.z)
            container.putFloat("rotation_x", it.rotation.x)
            container.putFloat("rotation_y", it.rotation.y)
            container.putFloat("rotation_z", it.rotation.z)
            container.putFloat("rotation_w", it.rotation.w)
        }
        // When no theme has been loaded, the safe call stores a null theme_id; the assembly theme
        // and variant lines below behave the same way.
        container.putLong("theme_id", (configuration.themeInstance().lastLoadedTheme() as Theme?)?.id())
        container.putLong(
            "assembly_theme_id",
            (configuration.assemblyThemeInstance().lastLoadedTheme() as AssemblyTheme?)?.id()
        )
        container.putLong("variant_id", (configuration.furniture().currentVariant())?.id())

        // Without parametric information, every param_ value written below is null.
        val parametricInformation = if (configuration.hasParametricInformation()) {
            configuration.parametricInformation()
        } else null
        container.putString("param_type", parametricInformation?.type?.serverValue())
        container.putInt("param_count", parametricInformation?.doorPanelCount)
        container.putInt("param_door_width", parametricInformation?.fixedIndividualDoorWidth)
        container.putFloat("param_depth", parametricInformation?.depth)
        container.putFloat("param_height", parametricInformation?.height)
        container.putFloat("param_width", parametricInformation?.width)

        return container
    }

    /**
     * Inserts a new configuration and returns its generated row id. The main row goes in first
     * because the child rows need its id. The first result of insertAll is taken as that id, so a
     * returned 42 becomes config.id = 42.
     */
    override fun getConfigurationId(config: Configuration): Long {
        val insertion = ArrayList<ValuesBuilder>(1)
        val tableRows = ArrayList<TableRows>(1)
        insertion.add(toRowValues(config, true))
        tableRows.add(TableRows("furniture_configuration", insertion))
        val id = (database.insertAll(tableRows)[0] as Number).toLong()
        // Setting the id here lets a later save pass its id check for this same configuration.
        config.id = id
        val relationRowItems = ArrayList<TableRows>(2)
        // fillRelationRows always adds one accessory entry and one shade entry, which is why the
        // list has a capacity of two.
        fillRelationRows(relationRowItems, config, id)

        database.insertAll(relationRowItems)
        return id
    }

    /**
     * Reads the main row for one id. The 20 column types follow the schema order of
     * furniture_configuration, starting with _id. Adding a column in createTable means this array
     * and its size must change with it, and requireNoNulls throws if any slot is left unset.
     */
    override fun observeItem(id: Long): Row {
        val builder = QueryBuilder.createQuery(100)
        builder.selectColumns("furniture_configuration", true)
        builder.from("furniture_configuration")
        builder.whereLong("furniture_configuration", "_id", id)
        val columnTypes = arrayOfNulls<DataType>(20)
        columnTypes[0] = DataType.LONG // _id
        columnTypes[1] = DataType.LONG // furniture_id
        columnTypes[2] = DataType.LONG // predefined_project_origin_id
        columnTypes[3] = DataType.STRING // created_at
        columnTypes[4] = DataType.FLOAT // position_x
        columnTypes[5] = DataType.FLOAT // position_y
        columnTypes[6] = DataType.FLOAT // position_z
        columnTypes[7] = DataType.FLOAT // rotation_x
        columnTypes[8] = DataType.FLOAT // rotation_y
        columnTypes[9] = DataType.FLOAT // rotation_z
        columnTypes[10] = DataType.FLOAT // rotation_w
        columnTypes[11] = DataType.LONG // theme_id
        columnTypes[12] = DataType.LONG // assembly_theme_id
        columnTypes[13] = DataType.LONG // variant_id
        columnTypes[14] = DataType.STRING // param_type
        columnTypes[15] = DataType.INT // param_count
        columnTypes[16] = DataType.INT // param_door_width
        columnTypes[17] = DataType.FLOAT // param_depth
        columnTypes[18] = DataType.FLOAT // param_height
        columnTypes[19] = DataType.FLOAT // param_width
        return database.query(builder.toString(), *columnTypes.requireNoNulls())
    }

    /**
     * Updates a configuration that already has a row. Child rows are not updated in place: all
     * accessory and shade rows for the id are deleted and rebuilt from the current configuration.
     * A configuration saved twice with three accessories still has three accessory rows, and
     * removed accessories disappear.
     */
    override fun save(configuration: Configuration) {
        // An id of -1 or lower is rejected with IllegalArgumentException; getConfigurationId is
        // where a new configuration receives a usable id.
        require(configuration.id > -1) {
            "Cannot update a configuration without knowing its id"
        }
        val configId = configuration.id
        database.delete(
            "furniture_configuration_accessory",
            QueryBuilder.equalsLongClause(
                "furniture_configuration_accessory", "configuration_id", configId
            )
        )
        database.delete(
            "furniture_configuration_shade",
            QueryBuilder.equalsLongClause(
                "furniture_configuration_shade", "configuration_id", configId
            )
        )
        val updates = ArrayList<ValuesBuilder>(1)
        val tableRows = ArrayList<TableRows>(1)
        // Passing false keeps the stored created_at instead of overwriting it with the current
        // time.
        updates.add(toRowValues(configuration, false))
        tableRows.add(TableRows("furniture_configuration", updates))
        database.updateAll(
            tableRows, QueryBuilder.equalsLongClause(
                "furniture_configuration", "_id", configuration.id
            )
        )
        val relationRowItems = ArrayList<TableRows>(2)
        fillRelationRows(relationRowItems, configuration, configuration.id)
        database.insertAll(relationRowItems)
    }

    /**
     * Reads the shade rows of one configuration. The eight types follow the order of the listed
     * columns, and opaque and rotated are read as BOOLEAN from their INTEGER columns.
     */
    override fun observeById(id: Long): Row {
        val builder = QueryBuilder.createQuery(250)
        builder.selectColumns(
            "furniture_configuration_shade",
            true,
            "relationship_id",
            "shade_id",
            "zone_id",
            "material_ids",
            "parent_id",
            "opaque",
            "rotated",
            "rotation_offset"
        )
        builder.from("furniture_configuration_shade")
        builder.whereLong("furniture_configuration_shade", "configuration_id", id)
        val columnTypes = arrayOfNulls<DataType>(8)
        columnTypes[0] = DataType.LONG // relationship_id
        columnTypes[1] = DataType.LONG // shade_id
        columnTypes[2] = DataType.LONG // zone_id
        columnTypes[3] = DataType.STRING // material_ids
        columnTypes[4] = DataType.LONG // parent_id
        columnTypes[5] = DataType.BOOLEAN // opaque
        columnTypes[6] = DataType.BOOLEAN // rotated
        columnTypes[7] = DataType.FLOAT // rotation_offset
        return database.query(builder.toString(), *columnTypes.requireNoNulls())
    }

    /**
     * Creates the main table and both child tables, each followed by the statement held in its
     * schema constant. The child tables reference furniture_configuration(_id) with ON DELETE
     * CASCADE, which is how deleting a main row can also remove its accessories and shades.
     */
    override fun createTable() {
        database.execute("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")
        database.execute(FurnitureConfigurationColumns.furnitureIdKey)
        database.execute("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database.execute(FurnitureConfigurationAccessoryColumns.configurationIdKey)
        database.execute("CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset REAL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        database.execute(FurnitureConfigurationShadeColumns.shadeConfigurationId)
    }

    // Removes the configuration row with this id; true when a row was removed.
    override fun delete(id: Long): Boolean {
        var result = false
        // result is a var because it is set inside the transaction lambda; it stays false when no
        // row matches the id.
        runInTransaction {
            result = database.delete(
                "furniture_configuration",
                QueryBuilder.equalsLongClause("furniture_configuration", "_id", id)
            ) > 0
        }
        return result
    }

    /**
     * Each of the three tables is dropped or cleared separately: the main table first, then the
     * accessory and shade tables.
     */
    override fun dropTable() {
        database().dropOrClear("furniture_configuration", true)
        database().dropOrClear("furniture_configuration_accessory", true)
        database().dropOrClear("furniture_configuration_shade", true)
    }

    /**
     * Reads the accessory rows of one configuration. The 14 types follow the listed column order,
     * and level is read as LONG.
     */
    override fun observeByParent(id: Long): Row {
        val builder = QueryBuilder.createQuery(150)
        builder.selectColumns(
            "furniture_configuration_accessory",
            true,
            "relationship_id",
            "accessory_id",
            "parent_id",
            "location_id",
            "location_internal_id",
            "location_internal_id_suffix",
            "level",
            "position_x",
            "position_y",
            "position_z",
            "rotation_x",
            "rotation_y",
            "rotation_z",
            "rotation_w"
        )
        builder.from("furniture_configuration_accessory")
        builder.whereLong("furniture_configuration_accessory", "configuration_id", id)
        val columnTypes = arrayOfNulls<DataType>(14)
        columnTypes[0] = DataType.LONG // relationship_id
        columnTypes[1] = DataType.LONG // accessory_id
        columnTypes[2] = DataType.LONG // parent_id
        columnTypes[3] = DataType.LONG // location_id
        columnTypes[4] = DataType.STRING // location_internal_id
        columnTypes[5] = DataType.STRING // location_internal_id_suffix
        columnTypes[6] = DataType.LONG // level
        columnTypes[7] = DataType.FLOAT // position_x
        columnTypes[8] = DataType.FLOAT // position_y
        columnTypes[9] = DataType.FLOAT // position_z
        columnTypes[10] = DataType.FLOAT // rotation_x
        columnTypes[11] = DataType.FLOAT // rotation_y
        columnTypes[12] = DataType.FLOAT // rotation_z
        columnTypes[13] = DataType.FLOAT // rotation_w
        return database.query(builder.toString(), *columnTypes.requireNoNulls())
    }

    /**
     * Appends exactly two TableRows to tableRowsList, accessories first and shades second, and
     * every row carries configurationId. Either list may be empty when the configuration has no
     * accessories or shades, and its entry is still added.
     */
    fun fillRelationRows(
        tableRowsList: MutableCollection<TableRows>, configuration: Configuration, configurationId: Long
    ) {
        val accessoryItems = ArrayList<ValuesBuilder>(2)

        configuration.accessories().forEach {
            val accessory = it.value
            accessoryItems.add(ValuesBuilder().apply {
                longs["relationship_id"] = accessory.relationship().id()
                longs["configuration_id"] = configurationId
                longs["parent_id"] = accessory.relationship().location().parentId
                longs["accessory_id"] = accessory.id()
                longs["location_id"] = accessory.relationship().compatibility().targetId
                // Only the first anchor of the location is stored, split into its compatibility
                // target and its suffix.
                accessory.relationship().location().firstTargetAsAnchor().let {
                    putString("location_internal_id", it.targetForCompatibility())
                    putString("location_internal_id_suffix", it.suffix())
                }
                longs["level"] = accessory.relationship().location().level

                // The position and rotation columns are NOT NULL in the schema, so every accessory
                // row needs all seven values.
                accessory.transformations().apply {
                    floats["position_x"] = this.position.x
                    floats["position_y"] = this.position.y
                    floats["position_z"] = this.position.z

                    floats["rotation_x"] = this.rotation.x
                    floats["rotation_y"] = this.rotation.y
                    floats["rotation_z"] = this.rotation.z
                    floats["rotation_w"] = this.rotation.w
                }
            })
        }

        tableRowsList.add(TableRows("furniture_configuration_accessory", accessoryItems))

        val shadeItems = ArrayList<ValuesBuilder>(2)

        configuration.shades().forEach {
            val part = it.key
            val shade = it.value

            shadeItems.add(ValuesBuilder().also { container ->
                val metadata: InstanceState = configuration.instanceState(part.location().parentId)

                container.longs["relationship_id"] = shade.relationship().id()
                container.longs["configuration_id"] = configurationId
                container.longs["shade_id"] = shade.id()
                container.longs["zone_id"] = shade.relationship().compatibility().targetId
                // Zone.materialIdsToString flattens the location's 3D targets into the single TEXT
                // column material_ids.
                container.putString(
                    "material_ids", Zone.materialIdsToString(
                        shade.relationship().location().targetsFor3D
                    )
                )
                container.longs["parent_id"] = shade.relationship().location().parentId
                container.booleans["opaque"] = metadata.isOpaque
                container.booleans["rotated"] = metadata.isRotated
                // The configuration computes rotation_offset for each shade; it is not read from
                // the shade itself.
                container.floats["rotation_offset"] = configuration.rotationOffset(shade)
            })
        }

        tableRowsList.add(TableRows("furniture_configuration_shade", shadeItems))
    }
}
