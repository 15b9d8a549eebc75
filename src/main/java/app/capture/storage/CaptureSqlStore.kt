/*
 * Stores two kinds of capture, USER and WHITEPAGE, in SQL tables, each with a companion mask
 * table, plus link tables that tie projects to furniture configurations and to precomputed
 * captures. Writes fill ValuesBuilder rows, group them into TableRows for one table and pass them
 * to database().insertAll or updateAll. Reads build a query string with QueryBuilder and pass a
 * list of RowReader.DataType values that must match the selected columns in count and order. Table
 * names come from captureTableName and maskTableName, which throw for other types, so every
 * type-dependent method fails the same way. createTable must have run before any read or write,
 * and dropTable removes the same seven tables.
 */
package app.capture.storage

import app.database.dropOrClear
import app.data.row.DataLayerRegistry.DataLayerType
import app.data.row.Row
import app.db.schema.UserCaptureColumns
import app.db.schema.WhitepageCaptureColumns
import app.db.schema.WhitepageCaptureMaskColumns
import app.files.FileCache
import app.persistence.CaptureStore
import app.util.Pair2
import util.DateFormatter
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValuesBuilder
import java.util.Date

/**
 * Implements CaptureStore on top of Table; every query, insert, update and delete below goes
 * through the database() handle it provides.
 */
class CaptureSqlStore(storageManager: StorageManager, dataLayer: DataLayerType) : Table(storageManager), CaptureStore {
    /**
     * Adds the WHITEPAGE-only columns to a row that may already hold the common capture columns.
     * Both listCaptured (full insert) and the CAMERA_PARAMETERS mode of insert rely on it, so a
     * new whitepage column added here reaches both paths, but observeFor's type list must also be
     * extended to match.
     */
    fun putWhitePageValues(values: ValuesBuilder, capture: WhitePageCapture) {
        values.putString("detected_page", capture.detectedPage())
        values.ints.put("cam_max_resolution_x", capture.maxCameraResolution().width)
        values.ints.put("cam_max_resolution_y", capture.maxCameraResolution().height)
        values.floats.put("focal_length_x", capture.focalLength().x)
        values.floats.put("focal_length_y", capture.focalLength().y)
        values.floats.put("sensor_size_x", capture.sensorSize().x)
        values.floats.put("sensor_size_y", capture.sensorSize().y)

        // Gravity and gyroscope may be absent; the safe calls then store null on all three axes,
        // which the schema allows because gravity_* and gyroscope_* are the only nullable
        // whitepage columns.
        val gravity = capture.gravity()
        values.floats.put("gravity_x", gravity?.x)
        values.floats.put("gravity_y", gravity?.y)
        values.floats.put("gravity_z", gravity?.z)

        val gyroscope = capture.gyroscope()
        values.floats.put("gyroscope_x", gyroscope?.x)
        values.floats.put("gyroscope_y", gyroscope?.y)
        values.floats.put("gyroscope_z", gyroscope?.z)
    }

    /**
     * Returns a row for the mask table, or null when the mask is not valid so that callers can
     * skip it. All three values go into NOT NULL columns, so a valid mask must supply both the
     * image and the string form.
     */
    fun buildMaskRow(capture: BaseCapture): ValuesBuilder? {
        val mask: BaseCapture.Mask = capture.mask()
        if (mask.isValid) {
            val maskRow = ValuesBuilder()
            maskRow.putLong("capture_id", capture.id())
            maskRow.putString("mask_file", mask.maskAsImage)
            maskRow.putString("mask_vector", mask.maskAsString)
            return maskRow
        } else {
            return null
        }
    }

    /**
     * Maps a capture type to its mask table; the names must match the ones in createTable and
     * dropTable. Any type other than USER or WHITEPAGE throws before a query is built.
     */
    fun maskTableName(type: CaptureType): String {
        return when (type) {
            CaptureType.USER -> "user_capture_mask"
            CaptureType.WHITEPAGE -> "whitepage_capture_mask"
            else -> throw IllegalArgumentException("Unsupported capture type : $type")
        }
    }

    /**
     * Deletes every mask row whose capture_id equals captureId, in the mask table for the type;
     * the capture row itself is left in place.
     */
    override fun markCaptured(type: CaptureType, captureId: Long) {
        val table = maskTableName(type)
        database().delete(table, QueryBuilder.equalsLongClause(table, "capture_id", captureId))
    }

    /**
     * Reads the configuration_id column of the environment_room_3D rows for the project, decoded
     * as LONG. The single type given matches the single selected column.
     */
    override fun observeCapture(projectId: Long): Row {
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns("environment_room_3D", true, "configuration_id")
        queryBuilder.from("environment_room_3D")
        queryBuilder.whereLong("environment_room_3D", "project_id", projectId)
        val results =
            database().query(queryBuilder.toString(), RowReader.DataType.LONG)
        return results
    }

    /**
     * Turns each pair into one precomputed_capture row, first as project_id and second as
     * precomputed_capture_id, and sends them all in one insertAll call. For example, [(7, 42), (7,
     * 43)] gives two rows for project 7, and the call returns whatever database().insertAll
     * returns for that batch.
     */
    override fun insertAll(rooms: List<Pair2<Long, Long>>): List<Long> {
        val environments = ArrayList<ValuesBuilder>()
        val builders = ArrayList<TableRows>(2)
        for (environment in rooms) {
            val values = ValuesBuilder()
            values.longs.put("project_id", environment.first)
            values.longs.put("precomputed_capture_id", environment.second)
            environments.add(values)
        }
        builders.add(TableRows("precomputed_capture", environments))
        return database().insertAll(builders)
    }

    /**
     * Reads the precomputed_capture_id values that insertAll stored for the project, one LONG per
     * row.
     */
    override fun observeProject(projectId: Long): Row {
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns("precomputed_capture", false, "precomputed_capture_id")
        queryBuilder.from("precomputed_capture")
        queryBuilder.whereLong("precomputed_capture", "project_id", projectId)
        return database().query(queryBuilder.toString(), RowReader.DataType.LONG)
    }

    /**
     * Inserts one full row per capture into the capture table for the type in a single insertAll
     * call and returns its result. The row fills created_at, project_id, photo, original_photo,
     * fov, the eighteen current and original pose floats and lines, which together with the
     * auto-assigned _id cover all 25 user_capture columns.
     */
    override fun listCaptured(type: CaptureType, captures: Set<BaseCapture>, projectId: Long): List<Long> {
        val rows = ArrayList<ValuesBuilder>(captures.size)
        val builders = ArrayList<TableRows>(1)
        for (capture in captures) {
            val values = ValuesBuilder()
            val date = capture.date()
            // A capture without a date is stored with the time of its insert (created_at is NOT NULL).
            values.putString("created_at", DateFormatter.format(date ?: Date()))
            values.longs.put("project_id", projectId)
            values.putString("photo", capture.getPhoto())
            values.putString("original_photo", capture.originalPhoto)
            values.floats.put("fov", capture.fov)
            values.floats.put("position_x", capture.cameraPosition.x)
            values.floats.put("position_y", capture.cameraPosition.y)
            values.floats.put("position_z", capture.cameraPosition.z)
            values.floats.put("direction_x", capture.cameraDirection.x)
            values.floats.put("direction_y", capture.cameraDirection.y)
            values.floats.put("direction_z", capture.cameraDirection.z)
            values.floats.put("up_x", capture.cameraUp.x)
            values.floats.put("up_y", capture.cameraUp.y)
            values.floats.put("up_z", capture.cameraUp.z)
            values.floats.put("original_position_x", capture.originalCameraPosition.x)
            values.floats.put("original_position_y", capture.originalCameraPosition.y)
            values.floats.put("original_position_z", capture.originalCameraPosition.z)
            values.floats.put("original_direction_x", capture.originalCameraDirection.x)
            values.floats.put("original_direction_y", capture.originalCameraDirection.y)
            values.floats.put("original_direction_z", capture.originalCameraDirection.z)
            values.floats.put("original_up_x", capture.originalCameraUp.x)
            values.floats.put("original_up_y", capture.originalCameraUp.y)
            values.floats.put("original_up_z", capture.originalCameraUp.z)
            values.putString("lines", capture.lines())
            // For WHITEPAGE, every element must really be a WhitePageCapture; any other class
            // fails the cast with ClassCastException partway through building the batch, before
            // anything is written.
            if (type == CaptureType.WHITEPAGE) {
                putWhitePageValues(values, capture as WhitePageCapture)
            }
            rows.add(values)
        }
        builders.add(TableRows(captureTableName(type), rows))

        return database().insertAll(builders)
    }

    /**
     * Reads every column of the mask rows that belong to captureId. The four types follow the mask
     * table's column order: _id and capture_id as LONG, mask_file as FILE and mask_vector as
     * STRING.
     */
    override fun observeByType(type: CaptureType, captureId: Long): Row {
        val table = maskTableName(type)
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns(table, true)
        queryBuilder.from(table)
        queryBuilder.whereLong(table, "capture_id", captureId)
        return database().query(
            queryBuilder.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.FILE,
            RowReader.DataType.STRING
        )
    }

    /**
     * Updates the existing capture row whose _id is capture.id(), writing only the columns that
     * the given saving modes select. Modes combine, and a column named by two modes, such as up_x
     * under VERTICALITY and CAMERA_PARAMETERS, simply receives the same value twice. An unknown
     * mode throws while the row is being built, so nothing is written in that case.
     */
    override fun insert(capture: BaseCapture, vararg savingModes: CaptureSavingModes.SavingMode) {
        val values = ValuesBuilder()
        val paramValues = ArrayList<ValuesBuilder>(1)
        val paramAll = ArrayList<TableRows>(1)
        // Only photo updates may leave an old photo file to clean up
        var hasImage = false
        for (s in savingModes) {
            val mode: CaptureSavingModes.SavingMode = s
            when (mode) {
                CaptureSavingModes.SavingMode.PHOTO -> {
                    hasImage = true
                    values.putString("photo", capture.photo)
                }
                // Changing the original photo also rewrites fov and, for a whitepage capture, its
                // focal length and sensor size, since these describe the camera that took that
                // photo.
                CaptureSavingModes.SavingMode.ORIGINAL_PHOTO -> {
                    hasImage = true
                    values.putString("original_photo", capture.originalPhoto)
                    values.floats.put("fov", capture.fov)
                    if (capture.type() == CaptureType.WHITEPAGE) {
                        val whitepage: WhitePageCapture = capture as WhitePageCapture
                        values.floats.put("focal_length_x", whitepage.focalLength().x)
                        values.floats.put("focal_length_y", whitepage.focalLength().y)
                        values.floats.put("focal_length_x", whitepage.focalLength().x)
                        values.floats.put("focal_length_y", whitepage.focalLength().y)
                        values.floats.put("sensor_size_x", whitepage.sensorSize().x)
                        values.floats.put("sensor_size_y", whitepage.sensorSize().y)
                    }
                }
                // Writes only the current camera pose; the original_* pose columns are left as
                // stored.
                CaptureSavingModes.SavingMode.VERTICALITY -> {
                    values.floats.put("up_x", capture.cameraUp.x)
                    values.floats.put("up_y", capture.cameraUp.y)
                    values.floats.put("up_z", capture.cameraUp.z)
                    values.floats.put("position_x", capture.cameraPosition.x)
                    values.floats.put("position_y", capture.cameraPosition.y)
                    values.floats.put("position_z", capture.cameraPosition.z)
                    values.floats.put("direction_x", capture.cameraDirection.x)
                    values.floats.put("direction_y", capture.cameraDirection.y)
                    values.floats.put("direction_z", capture.cameraDirection.z)
                }
                // Writes both the current and the original pose, and for a whitepage capture every
                // whitepage column as well, including detected_page and the gravity and gyroscope
                // readings.
                CaptureSavingModes.SavingMode.CAMERA_PARAMETERS -> {
                    values.floats.put("up_x", capture.cameraUp.x)
                    values.floats.put("original_up_x", capture.originalCameraUp.x)
                    values.floats.put("up_y", capture.cameraUp.y)
                    values.floats.put("original_up_y", capture.originalCameraUp.y)
                    values.floats.put("up_z", capture.cameraUp.z)
                    values.floats.put("original_up_z", capture.originalCameraUp.z)
                    values.floats.put("position_x", capture.cameraPosition.x)
                    values.floats.put("original_position_x", capture.originalCameraPosition.x)
                    values.floats.put("position_y", capture.cameraPosition.y)
                    values.floats.put("original_position_y", capture.originalCameraPosition.y)
                    values.floats.put("position_z", capture.cameraPosition.z)
                    values.floats.put("original_position_z", capture.originalCameraPosition.z)
                    values.floats.put("direction_x", capture.cameraDirection.x)
                    values.floats.put("original_direction_x", capture.originalCameraDirection.x)
                    values.floats.put("direction_y", capture.cameraDirection.y)
                    values.floats.put("original_direction_y", capture.originalCameraDirection.y)
                    values.floats.put("direction_z", capture.cameraDirection.z)
                    values.floats.put("original_direction_z", capture.originalCameraDirection.z)
                    if (capture.type() == CaptureType.WHITEPAGE) {
                        putWhitePageValues(values, capture as WhitePageCapture)
                    }
                }
                // Lines is nullable in both tables, so a capture without lines stores null here.
                CaptureSavingModes.SavingMode.LINES -> values.putString("lines", capture.lines())
                else -> throw IllegalArgumentException("Unknown capture saving mode : $mode")
            }
        }
        // The single built row goes to the capture table for the capture's own type, and the
        // update is limited to the row whose _id equals the capture id.
        paramValues.add(values)
        val type: CaptureType = capture.type()
        val table = captureTableName(type)
        paramAll.add(TableRows(table, paramValues))
        database().updateAll(
            paramAll,
            QueryBuilder.equalsLongClause(table, "_id", capture.id())
        )
        // The old photo file is removed only after the update has been issued and only when PHOTO
        // or ORIGINAL_PHOTO was among the modes; clearing photoToDelete afterwards keeps a later
        // call from deleting the same path again.
        if (hasImage && capture.photoToDelete() != null) {
            Model.files().deleteIfExist(capture.photoToDelete())
            capture.setPhotoToDelete(null)
        }
    }

    /**
     * Reads mask_file for every mask row whose capture_id is one of ids, decoded as STRING, in the
     * mask table for the type.
     */
    override fun observeAll(type: CaptureType, ids: List<Long>): Row {
        val table = maskTableName(type)
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns(table, true, "mask_file")
        queryBuilder.from(table)
        queryBuilder.whereIn(table, "capture_id", ids)
        return database().query(queryBuilder.toString(), RowReader.DataType.STRING)
    }

    /**
     * Reads original_photo, photo and _id for every capture of the project; the three types follow
     * that select order.
     */
    override fun observeLatest(type: CaptureType, projectId: Long): Row {
        val table = captureTableName(type)
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns(table, true, "original_photo", "photo", "_id")
        queryBuilder.from(table)
        queryBuilder.whereLong(table, "project_id", projectId)
        return database().query(queryBuilder.toString(),
            RowReader.DataType.STRING, RowReader.DataType.STRING,
            RowReader.DataType.LONG
        )
    }

    /**
     * Reads every column of every capture of the project. The type list mirrors the CREATE TABLE
     * order, so adding, removing or reordering a column in either capture table requires the same
     * change here.
     */
    override fun observeFor(type: CaptureType, projectId: Long): Row {
        // Column types of the capture table, in column order
        var queryTypes: MutableList<RowReader.DataType> =
            mutableListOf(*arrayOf(
                RowReader.DataType.LONG,
                RowReader.DataType.STRING,
                RowReader.DataType.LONG,
                RowReader.DataType.FILE,
                RowReader.DataType.FILE,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.STRING
            ))

        // Whitepage rows carry 13 more columns after lines: detected_page as STRING, two
        // resolution INTs, then ten floats for focal length, sensor size, gravity and gyroscope,
        // giving 38 types in all against 25 for USER.
        if (type == CaptureType.WHITEPAGE) {
            queryTypes.addAll(listOf(
                RowReader.DataType.STRING, RowReader.DataType.INT,
                RowReader.DataType.INT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT,
                RowReader.DataType.FLOAT
            ))
        }

        val table = captureTableName(type)
        val queryBuilder = QueryBuilder.createQuery(50)
        queryBuilder.selectColumns(table, true)
        queryBuilder.from(table)
        queryBuilder.whereLong(table, "project_id", projectId)
        return database().query(queryBuilder.toString(), *queryTypes.toTypedArray())
    }

    /**
     * Builds the mask row from capture.mask() and updates the mask-table row whose _id is that
     * mask's id, overwriting capture_id, mask_file and mask_vector. A row is added to the batch
     * only when the mask is valid.
     */
    override fun delete(capture: BaseCapture) {
        val rows = ArrayList<ValuesBuilder>(1)
        val upd = ArrayList<TableRows>(1)
        val maskRow = buildMaskRow(capture)
        if (maskRow != null) {
            rows.add(maskRow)
        }
        val type = capture.type()
        val table = maskTableName(type)
        upd.add(TableRows(table, rows))
        database().updateAll(
            upd,
            QueryBuilder.equalsLongClause(table, "_id", capture.mask().id())
        )
    }

    /**
     * Inserts one mask row per capture whose mask is valid, all in one insertAll call, and returns
     * its result. Captures with invalid masks are never sent, so no row is created for them.
     */
    override fun listIds(type: CaptureType, captures: Set<BaseCapture>): List<Long> {
        val rows = ArrayList<ValuesBuilder>(captures.size)
        val builders = ArrayList<TableRows>(1)
        for (capture in captures) {
            val maskRow = buildMaskRow(capture)
            if (maskRow != null) {
                rows.add(maskRow)
            }
        }
        builders.add(TableRows(maskTableName(type), rows))

        return database().insertAll(builders)
    }

    /**
     * Turns each pair into an environment_room_3D row, first as project_id and second as
     * configuration_id; observeCapture later reads these configuration ids back. The insert result
     * is discarded.
     */
    override fun insertRoomLinks(configs: List<Pair2<Long, Long>>) {
        val environments = ArrayList<ValuesBuilder>(1)
        val builders = ArrayList<TableRows>(2)

        for (config in configs) {
            val environment = ValuesBuilder()
            environment.longs.put("project_id", config.first)
            environment.longs.put("configuration_id", config.second)
            environments.add(environment)
        }

        builders.add(TableRows("environment_room_3D", environments))

        database().insertAll(builders)
    }

    /**
     * Creates the seven tables with their indexes and two cleanup triggers. Every table references
     * project with ON DELETE CASCADE, and each mask table references its capture table, so when
     * foreign keys are enforced, deleting a project or a capture also removes the rows that depend
     * on it.
     */
    override fun createTable() {
        database().execute("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY," +
                    "created_at DATETIME NOT NULL," +
                    "project_id INTEGER NOT NULL," +
                    "original_photo TEXT NOT NULL," +
                    "photo TEXT," +
                    "fov REAL NOT NULL," +
                    "position_x REAL NOT NULL," +
                    "position_y REAL NOT NULL," +
                    "position_z REAL NOT NULL," +
                    "direction_x REAL NOT NULL," +
                    "direction_y REAL NOT NULL," +
                    "direction_z REAL NOT NULL," +
                    "up_x REAL NOT NULL," +
                    "up_y REAL NOT NULL," +
                    "up_z REAL NOT NULL," +
                    "original_position_x REAL NOT NULL," +
                    "original_position_y REAL NOT NULL," +
                    "original_position_z REAL NOT NULL," +
                    "original_direction_x REAL NOT NULL," +
                    "original_direction_y REAL NOT NULL," +
                    "original_direction_z REAL NOT NULL," +
                    "original_up_x REAL NOT NULL," +
                    "original_up_y REAL NOT NULL," +
                    "original_up_z REAL NOT NULL," +
                    "lines TEXT" +
                    ", FOREIGN KEY (project_id) REFERENCES " +
            "project" +
                    " (_id) ON DELETE CASCADE" +
                    " )")
        database().execute(UserCaptureColumns.userCaptureKey)

        database().execute("CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY," +
                "capture_id INTEGER NOT NULL," +
                "mask_file TEXT NOT NULL," +
                "mask_vector TEXT NOT NULL" +
                ", FOREIGN KEY (capture_id) REFERENCES " +
                "user_capture" +
                " (_id) ON DELETE CASCADE" +
                " )")
        // Indexes capture_id, the column that markCaptured, observeByType and observeAll filter
        // on.
        database().execute("CREATE INDEX " +
                    "user_capture_mask_capture_id_idx" +
                    " ON user_capture_mask(" +
                    "capture_id" +
                    " ASC)")

        database().execute("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY," +
                "created_at DATETIME NOT NULL," +
                "project_id INTEGER NOT NULL," +
                "original_photo TEXT NOT NULL," +
                "photo TEXT," +
                "fov REAL NOT NULL," +
                "position_x REAL NOT NULL," +
                "position_y REAL NOT NULL," +
                "position_z REAL NOT NULL," +
                "direction_x REAL NOT NULL," +
                "direction_y REAL NOT NULL," +
                "direction_z REAL NOT NULL," +
                "up_x REAL NOT NULL," +
                "up_y REAL NOT NULL," +
                "up_z REAL NOT NULL," +
                "original_position_x REAL NOT NULL," +
                "original_position_y REAL NOT NULL," +
                "original_position_z REAL NOT NULL," +
                "original_direction_x REAL NOT NULL," +
                "original_direction_y REAL NOT NULL," +
                "original_direction_z REAL NOT NULL," +
                "original_up_x REAL NOT NULL," +
                "original_up_y REAL NOT NULL," +
                "original_up_z REAL NOT NULL," +
                "lines TEXT," +
                "detected_page TEXT NOT NULL," +
                "cam_max_resolution_x INTEGER NOT NULL," +
                "cam_max_resolution_y INTEGER NOT NULL," +
                "focal_length_x REAL NOT NULL," +
                "focal_length_y REAL NOT NULL," +
                "sensor_size_x REAL NOT NULL," +
                "sensor_size_y REAL NOT NULL," +
                "gravity_x REAL," +
                "gravity_y REAL," +
                "gravity_z REAL," +
                "gyroscope_x REAL," +
                "gyroscope_y REAL," +
                "gyroscope_z REAL" +
                ", FOREIGN KEY (project_id) REFERENCES " +
            "project" +
                " (_id) ON DELETE CASCADE" +
                " )")
        database().execute(WhitepageCaptureColumns.whitepageCaptureKey)

        database().execute("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY," +
                "capture_id INTEGER NOT NULL," +
                "mask_file TEXT NOT NULL," +
                "mask_vector TEXT NOT NULL" +
                ", FOREIGN KEY (capture_id) REFERENCES " +
                "whitepage_capture" +
                " (_id) ON DELETE CASCADE" +
                " )")
        database().execute(WhitepageCaptureMaskColumns.captureMaskKey)

        // Links projects to furniture_configuration rows; removing either side cascades to the
        // link row.
        database().execute("CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY," +
                "project_id INTEGER NOT NULL," +
                "config_id INTEGER NOT NULL" +
                ", FOREIGN KEY (project_id) REFERENCES " +
            "project" +
                " (_id) ON DELETE CASCADE" +
                ", FOREIGN KEY (config_id) REFERENCES " +
            "furniture_configuration" +
                " (_id) ON DELETE CASCADE" +
                " )")
        // Indexes both sides of the link so that lookups and cascades from a project or a
        // configuration do not scan the whole table.
        database().execute("CREATE INDEX " +
                    "project_config_relationship_project_id_idx" +
                    " ON project_config_relationship(" +
                    "project_id" +
                    " ASC)")
        database().execute("CREATE INDEX " +
                    "project_config_relationship_config_id_idx" +
                    " ON project_config_relationship(" +
                    "config_id" +
                    " ASC)")
        // After a link row is deleted, the configuration it pointed to is deleted too; together
        // with the cascade from project, deleting a project can thereby take its configurations
        // with it.
        database().execute("CREATE TRIGGER IF NOT EXISTS " +
                    "room_configuration_cleanup" +
                    " AFTER DELETE ON project_config_relationship BEGIN DELETE FROM " +
                    "furniture_configuration" +
                    " WHERE _id = old.config_id; END;")

        // Holds the pairs written by insertRoomLinks and read by observeCapture; both columns
        // reference their tables with cascade.
        database().execute("CREATE TABLE " +
                    "environment_room_3D" +
                    " (_id INTEGER PRIMARY KEY," +
                    "project_id INTEGER NOT NULL," +
                    "configuration_id INTEGER NOT NULL" +
                    ", FOREIGN KEY (project_id) REFERENCES " +
                    "project" +
                    " (_id) ON DELETE CASCADE" +
                    ", FOREIGN KEY (configuration_id) REFERENCES " +
                    "furniture_configuration" +
                    " (_id) ON DELETE CASCADE" +
                    " )")
        database().execute("CREATE INDEX " +
                    "environment_room_3D_project_id_idx" +
                    " ON " +
                    "environment_room_3D" +
                    "(" +
                    "project_id" +
                    " ASC)")
        // Same cleanup as above for environment rows: removing one deletes the
        // furniture_configuration row named by its configuration_id.
        database().execute("CREATE TRIGGER IF NOT EXISTS " +
                    "room_environment_cleanup" +
                    " AFTER DELETE ON " +
                    "environment_room_3D" +
                    " BEGIN DELETE FROM " +
                    "furniture_configuration" +
                    " WHERE _id = old.configuration_id; END;")
        // Holds the pairs written by insertAll and read by observeProject; only project_id has a
        // foreign key, so precomputed_capture_id is not checked against any table.
        database().execute("CREATE TABLE " +
                    "precomputed_capture" +
                    " (_id INTEGER PRIMARY KEY," +
                    "project_id INTEGER NOT NULL," +
                    "precomputed_capture_id INTEGER NOT NULL" +
                    ", FOREIGN KEY (project_id) REFERENCES " +
                    "project" +
                    " (_id) ON DELETE CASCADE" +
                    " )")
        // Indexes project_id, the column that observeProject filters on.
        database().execute("CREATE INDEX " +
                    "precomputed_capture_project_id_idx" +
                    " ON " +
                    "precomputed_capture" +
                    "(" +
                    "project_id" +
                    " ASC)")
    }

    /**
     * Drops or clears each of the seven tables that createTable creates, then deletes the
     * USER_CAPTURE and USER_CAPTURE_MASK file directories through Model.files().
     */
    override fun dropTable() {
        database().dropOrClear("user_capture", true)
        database().dropOrClear("user_capture_mask", true)
        database().dropOrClear("whitepage_capture", true)
        database().dropOrClear("whitepage_capture_mask", true)
        database().dropOrClear("project_config_relationship", true)
        database().dropOrClear("environment_room_3D", true)
        database().dropOrClear("precomputed_capture", true)
        Model.files().delete(FileCache.directoryFor(DirectoryType.USER_CAPTURE).absolutePath)
        Model.files()
            .delete(FileCache.directoryFor(DirectoryType.USER_CAPTURE_MASK).absolutePath)
    }

    /**
     * Issues delete on the single capture row whose _id is id, in the table for the given type.
     */
    override fun reset(type: CaptureType, id: Long) {
        // An unsupported type throws from captureTableName before any delete is issued.
        val table = captureTableName(type)
        database().delete(table, QueryBuilder.equalsLongClause(table, "_id", id))
    }

    /**
     * Maps a capture type to its table; the names must match those in createTable and dropTable.
     * Any type other than USER or WHITEPAGE throws, which is what makes listCaptured, insert,
     * observeLatest, observeFor and reset reject other types.
     */
    fun captureTableName(type: CaptureType): String {
        return when (type) {
            CaptureType.USER -> "user_capture"
            CaptureType.WHITEPAGE -> "whitepage_capture"
            else -> throw IllegalArgumentException("Unsupported capture type : $type")
        }
    }
}
