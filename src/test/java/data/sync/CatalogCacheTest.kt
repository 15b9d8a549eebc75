/*
 * Runs the cache and storage layers against an in-memory SQLite database under Robolectric. The
 * plain Application class is used, so none of the app's own startup runs. Each test gets fresh
 * fields: a new database, the SqliteOperations wrapper over it, and a CacheDatabase that tests
 * wire up by setting its database and, when they need the cache tables, calling onCreate. The
 * tests cover server rows written, read back and pruned; cart and furniture lookups; nested
 * transactions; deferred work; the single cache_state row; SQL text produced by QueryBuilder;
 * typed row and ValueMap reading; unique indexes; and schema migrations.
 */
package data.sync

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import app.api.calls.MapResultMapper
import app.cache.types2.ProductTypeTable
import app.capture.storage.CartTable
import app.capture.storage.StorageManager
import app.database.SqliteOperations
import app.db.schema.AnalyticsSchema
import app.db.schema.PreferencesSchema
import app.db.schema.ProjectDeleteCleanupTrigger
import app.db.tables.DocumentsTable
import app.dbcache.CacheDatabase
import app.dbcache.CacheStateWriter
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import download.TableRemover
import io.reactivex.rxjava3.core.BackpressureStrategy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.core.model.objects.server.Date
import data.sync.RowReader.DataType
import io.reactivex.rxjava3.core.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.math.BigDecimal

/** The local cache of the catalog and the user's cart: server rows written into SQLite and read back, in transactions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CatalogCacheTest {
    /**
     * Passing null creates an in-memory database. JUnit 4 makes a new instance for each test, so
     * every test starts with an empty database.
     */
    private val sqlite = SQLiteDatabase.create(null)
    private val ops = SqliteOperations(sqlite)
    /**
     * The cache starts without a database. Most tests assign ops first, and one test checks what
     * happens before that assignment.
     */
    private val cache = CacheDatabase()

    /**
     * Runs a query that yields one number, taken from the first column of the first row. It is
     * used for counts and for single values.
     */
    private fun count(sql: String): Long = sqlite.compileStatement(sql).simpleQueryForLong()

    @Test
    fun downloadedDiffIsCachedReadBackAndPruned() {
        cache.database = ops
        cache.onCreate()
        // getCache returns the table that serves a cache type; here it is cast to the product type
        // table.
        val types = cache.getCache(CacheDatabase.CacheType.PRODUCT_TYPES) as ProductTypeTable
        // The second row has an apostrophe in its name and a blank abbreviation. Both edge cases
        // are checked on read-back.
        val json = """[{"id":1,"reference":"F","name":"Furniture","abbreviation":"fur"},
            {"id":2,"reference":"A","name":"Acces'soire","abbreviation":" "}]"""
        // Gson reads JSON numbers as Double, so the ids arrive as 1.0 and 2.0.
        val server: List<Map<String, Any>> = Gson().fromJson(json, object : TypeToken<List<Map<String, Any>>>() {}.type)
        // The server rows, each wrapped in a MapResultMapper, are turned by the table into rows
        // ready to insert.
        val rows = types.execute(APIEndpoint.PRODUCT_TYPES.directCall(), Flowable.fromIterable(server).map { MapResultMapper(it) })
        cache.insert(rows.toList().blockingGet(), types)
        // The Date in epoch seconds, passed through RefreshDateQuery, becomes the refresh_dates
        // row for product_types. It is read back at the end of the test.
        cache.insert(Flowable.just(Date(1765800000L)).compose(RefreshDateQuery("product_types")).toList().blockingGet(), types)
        // The server no longer holds type 1.
        TableRemover(types)(MapResultMapper(mutableMapOf("ids" to listOf(1.0)))).blockingAwait()
        // After the removal, only id 2 is left.
        assertEquals(listOf(2L), cache.getIdsForTable("product_types"))
        types.findByIds(setOf(1L, 2L)).use { row ->
            assertTrue(row.moveToNext())
            // Both ids are asked for, but only row 2 comes back. Its values are id, reference,
            // name and abbreviation. The apostrophe is kept, and the blank abbreviation reads as
            // null.
            assertEquals(listOf(2L, "A", "Acces'soire", null), row.values.toList())
        }
        assertEquals(1765800000L, count("SELECT timestamp FROM refresh_dates WHERE table_name = 'product_types'"))
    }

    @Test
    fun cartRowsAreFoundByProjectAndRemovedById() {
        // StorageManager is wired the same way as the cache: set its database first, then call
        // onCreate.
        val storage = StorageManager().apply { database = ops; onCreate() }
        val cart = storage.get(StorageManager.StorageType.CART) as CartTable
        // Three cart rows, all for configuration 3: two for project 7 and one for project 8. They
        // get the ids 1, 2 and 3.
        cart.database().insertAll(listOf(TableRows("cart", listOf(7L, 7L, 8L).map {
            ValuesBuilder().putLong("configuration_id", 3L).putInt("quantity", 1).putLong("linked_project", it)
        })))
        // selectProjectItems pushes ids into the emitter. toList returns only once the emitter
        // completes.
        fun itemsOf(project: Long) =
            Flowable.create<Long>({ cart.selectProjectItems(project, it) }, BackpressureStrategy.BUFFER).toList().blockingGet()
        // Rows 1 and 2 belong to project 7. Row 3 belongs to project 8 and is not listed.
        assertEquals(listOf(1L, 2L), itemsOf(7L))
        // Running the task with id 1 is expected to leave only row 2 for project 7.
        CartTable.CartInsertTask(cart, listOf(1L)).invoke()
        assertEquals(listOf(2L), itemsOf(7L))
    }

    @Test
    fun furnituresWithoutThemeAreListedAndZoneCountsStayPerDressing() {
        cache.database = ops
        cache.onCreate()
        ops.execute("INSERT INTO structures (_id, is_room) VALUES (1, 0)")
        ops.execute("INSERT INTO themes (_id, is_default, dressing_id) VALUES (20, 1, 2)")
        // 10 has no theme at all; 11 has its own theme and 12 its dressing's default one.
        ops.execute("INSERT INTO furnitures (_id, name, structure_id, dressing_id, theme_id, collision_status) VALUES " +
            "(10, 'a', 1, 3, NULL, ''), (11, 'b', 1, 3, 20, ''), (12, 'c', 1, 2, NULL, '')")
        // Only 10 is expected. A dressing's default theme counts as a theme, so 12 is left out
        // just like 11.
        cache.furnitures().findRecent().use { row ->
            assertEquals(listOf(10L), generateSequence { if (row.moveToNext()) row.getLong(0) else null }.toList())
        }
        // Dressings 1 and 2 both link zone 5: one row each, with its own count.
        ops.execute("INSERT INTO shades (_id) VALUES (7)")
        // Dressing 1 links zone 5 twice, and dressing 2 links it once.
        ops.execute("INSERT INTO dressing_shade_link (dressing_id, zone_id, shade_id) VALUES (1, 5, 7), (1, 5, 7), (2, 5, 7)")
        // Each row reads as dressing, zone and link count, giving (1, 5, 2) and (2, 5, 1). The
        // rows are compared as a set, so their order does not matter.
        cache.zones().findByIdSet(listOf(1L, 2L)).use { row ->
            val found = generateSequence { if (row.moveToNext()) listOf(row.getLong(0), row.getLong(1), row.getLong(2)) else null }
            assertEquals(setOf(listOf(1L, 5L, 2L), listOf(2L, 5L, 1L)), found.toSet())
        }
    }

    @Test
    fun aFailedNestedBlockRollsBackTheWholeTransaction() {
        cache.database = ops
        // The table is created outside any transaction, so only the inserts are inside runLocked.
        ops.execute("CREATE TABLE t (_id INTEGER PRIMARY KEY)")
        cache.runLocked {
            ops.execute("INSERT INTO t VALUES (1)")
            // runCatching swallows the inner failure, so the outer block ends normally. Yet the
            // count below is expected to be 0, which means row 1 is rolled back along with row 2.
            runCatching { cache.runLocked { ops.execute("INSERT INTO t VALUES (2)"); error("download failed") } }
        }
        assertEquals(0, count("SELECT COUNT(*) FROM t"))
        // After the failure, nested blocks commit again and row 3 stays. The failed state does not
        // linger into later transactions.
        cache.runLocked { cache.runLocked { ops.execute("INSERT INTO t VALUES (3)") } }
        assertEquals(1, count("SELECT COUNT(*) FROM t"))
    }

    @Test
    fun workAskedBeforeTheDatabaseOpensRunsOnceItDoes() {
        var runs = 0
        // There is no database yet, so the block is held rather than run.
        cache.runWhenLoaded { runs++ }
        assertEquals(0, runs)
        cache.database = ops
        cache.runWhenLoaded { runs++ }
        // Once the database is set, both the held block and the new one have run, which gives 2.
        assertEquals(2, runs)
    }

    @Test
    fun cacheStateIsOneRowUpdatedInPlace() {
        cache.database = ops
        cache.onCreate()
        // The first call sets the finished flag and a size of 10. The second call passes only the
        // size, 20.
        CacheStateWriter.updateState(ops, isApiDownloadFinished = true, lastJsonSize = 10L)
        CacheStateWriter.updateState(ops, lastJsonSize = 20L)
        assertEquals(1, count("SELECT COUNT(*) FROM cache_state"))
        // There is still one row, _id 1, and the flag from the first call still reads 1. Arguments
        // left out keep their stored values.
        assertEquals(20, count("SELECT last_json_size FROM cache_state WHERE _id = 1 AND is_api_download_finished = 1"))
    }

    @Test
    fun queriesBuiltForTheCacheRunInSqlite() {
        // The table is made by hand. QueryBuilder only produces SQL text, which is run here as is.
        ops.execute("CREATE TABLE shades (_id INTEGER PRIMARY KEY, name TEXT, catalog_id INTEGER)")
        ops.execute("INSERT INTO shades VALUES (1, 'l''oak', 7), (2, 'ash', NULL), (3, 'elm', 8)")
        // The apostrophe in the searched name must be escaped in the generated SQL for the query
        // to match row 1. The query selects _id, so count reads the id, 1.
        val byName = QueryBuilder.createQuery(80).selectColumns("shades", false, "_id").from("shades")
            .whereString("shades", "name", "l'oak")
        assertEquals(1, count(byName.toString()))
        // Null values of an IN list are skipped.
        val byIds = QueryBuilder.createQuery(80).selectCount("*", false).from("shades")
            .whereIn("shades", "_id", listOf(3L, null))
        // The null in the IN list is skipped, leaving only id 3 and a count of 1.
        assertEquals(1, count(byIds.toString()))
        // An OR group of catalog_id = 8 and a null value.
        val group = QueryBuilder.ConditionGroup.createOr().addLong("shades", "catalog_id", 8L)
            .addLong("shades", "catalog_id", null)
        val grouped = QueryBuilder.createQuery(80).selectCount("*", false).from("shades")
        // appendTo writes the group into the query text as its WHERE conditions.
        group.appendTo(grouped.query, hasJoin = false, isOr = false)
        // A count of 2 means the null condition matched row 2, whose catalog_id is NULL, alongside
        // row 3.
        assertEquals(2, count(grouped.toString()))
    }

    @Test
    fun joinedConditionGroupsKeepPhotosOfSomeTypesAndEveryOtherFile() {
        ops.execute("CREATE TABLE documents (_id INTEGER PRIMARY KEY, file_type TEXT, fileable_type TEXT)")
        ops.execute("INSERT INTO documents VALUES (1, 'photo', 'shade'), (2, 'photo', 'furniture'), (3, 'model', 'furniture')")
        // The outer group asks for photos. Its IN condition, added below, limits them to the shade
        // fileable type.
        val photos = QueryBuilder.ConditionGroup.createAnd().addOperatorCondition("documents2", "file_type", QueryBuilder.Operator.EQUAL, "photo")
        // The IN condition is added directly as an operator paired with a column and a value set.
        photos.inConditions.add(Pair(QueryBuilder.Operator.EQUAL, Pair("documents2.fileable_type", setOf("shade"))))
        // The nested group keeps every file that is not a photo.
        photos.nestedGroups.add(QueryBuilder.ConditionGroup.createAnd()
            .addOperatorCondition("documents2", "file_type", QueryBuilder.Operator.NOTEQUAL, "photo"))
        // The table is joined to itself under the name documents2, by _id. The photo group rides
        // on the join's conditions.
        val join = QueryBuilder.JoinCondition("documents", "documents2", "_id", "documents", "_id").apply { andGroups.add(photos) }
        val query = QueryBuilder.createQuery(200).selectColumns("documents", false, "_id").from("documents").innerJoin(join)
            .orderBy("documents", "_id", QueryBuilder.SortOrder.ASC)
        ops.query(query.toString(), DataType.LONG).use { row ->
            assertEquals(listOf(1L, 3L), generateSequence { if (row.moveToNext()) row.getLong(0) else null }.toList())
        }
    }

    @Test
    fun conditionGroupsOpeningTheWhereKeepTheirOwnPrecedence() {
        ops.execute("CREATE TABLE shades (_id INTEGER PRIMARY KEY, name TEXT, catalog_id INTEGER)")
        ops.execute("INSERT INTO shades VALUES (1, 'oak', 7), (2, 'ash', 8), (3, 'elm', 9)")
        val nested = QueryBuilder.ConditionGroup.createAnd().addLong("shades", "catalog_id", 7L)
        nested.nestedGroups.add(QueryBuilder.ConditionGroup.createAnd().addLong("shades", "catalog_id", 8L))
        val byNested = QueryBuilder.createQuery(120).selectCount("*", false).from("shades")
        nested.appendTo(byNested.query, hasJoin = false, isOr = false)
        // Catalog 7 with a nested catalog 8 counts 2 rows. The nested group acts as an alternative
        // to its parent's conditions, not an extra restriction.
        assertEquals(2, count(byNested.toString()))
        // The words hold for every alternative of the OR list.
        val words = QueryBuilder.ConditionGroup.createOr().addLikeWords("shades", "name", "o")
            .addLong("shades", "catalog_id", 7L).addLong("shades", "catalog_id", 9L)
        val byWords = QueryBuilder.createQuery(120).selectCount("*", false).from("shades")
        words.appendTo(byWords.query, hasJoin = false, isOr = false)
        // Catalogs 7 and 9 match oak and elm, but only oak contains "o", which gives 1. If the
        // words held for only one alternative, elm would be counted too, giving 2.
        assertEquals(1, count(byWords.toString()))
    }

    @Test
    fun wholeNumbersOfTheServerReadAsNumbers() {
        // A whole number stored as Int is read back by getInt, and 2.5 is read back by getDouble.
        val map = ValueMap(mutableMapOf("count" to 3, "price" to 2.5), true)
        assertEquals(3, map.getInt("count"))
        assertEquals(2.5, map.getDouble("price"), 0.0)
    }

    @Test
    fun rowsAreReadInTheRequestedTypes() {
        // This file exists. The second path in the row points to no file at all.
        val file = File.createTempFile("doc", ".bin")
        ops.execute("CREATE TABLE r (a REAL, b INTEGER, c TEXT, d TEXT)")
        sqlite.execSQL("INSERT INTO r VALUES (2.9, 0, ?, '/no/such/file')", arrayOf(file.path))
        // Column a is read twice. As INT, 2.9 becomes 2; as BIG_DECIMAL, it stays 2.9. The integer
        // 0 reads as false. An existing path reads as a File, and a missing one reads as null.
        ops.query("SELECT a, a, b, c, d FROM r", DataType.INT, DataType.BIG_DECIMAL, DataType.BOOLEAN, DataType.FILE, DataType.FILE)
            .use { row ->
                assertTrue(row.moveToNext())
                assertEquals(listOf(2, BigDecimal.valueOf(2.9), false, file, null), row.values.toList())
            }
        file.delete()
    }

    @Test
    fun textOfTheServerReadsAsNumbersAndFlags() {
        // Text that holds a number, "12.5", reads as 12.5 through getDouble.
        val map = ValueMap(mutableMapOf("price" to "12.5", "flag" to true, "bad" to "x"), true)
        assertEquals(12.5, map.getDouble("price"), 0.0)
        assertTrue(map.getBoolean("flag"))
        // Text that is not a number yields null from getDecimal, not an exception.
        assertNull(map.getDecimal("bad"))
        // A missing key returns the given default.
        assertTrue(map.getBooleanOrDefault("missing", true))
    }

    @Test
    fun uniqueKeysOfTheSchemaRefuseDuplicates() {
        ops.execute(PreferencesSchema.createPreferencesStatement)
        sqlite.execSQL("INSERT INTO preferences (key, value) VALUES (7, 'on')")
        // The preferences key is unique, so a second row with key 7 is refused.
        assertThrows(SQLiteConstraintException::class.java) { sqlite.execSQL("INSERT INTO preferences (key, value) VALUES (7, 'off')") }

        ops.execute(DocumentsTable.TABLE_NAME)
        listOf(DocumentsTable.FILEABLE_INDEX_SQL, DocumentsTable.FILE_TYPE_INDEX_SQL, DocumentsTable.DOWNLOAD_INDEX_SQL,
            DocumentsTable.INTERNAL_INDEX_SQL).forEach(ops::execute)
        // Every row uses internal id 5. Only the internal type changes between inserts.
        val insert = "INSERT INTO documents (internal_id, internal_type, fileable_type, downloaded, ignored) VALUES (?, ?, 'shade', 0, 0)"
        sqlite.execSQL(insert, arrayOf<Any?>(5, "photo"))
        // Rows with a null type are accepted twice. A SQLite unique index treats NULLs as
        // distinct.
        sqlite.execSQL(insert, arrayOf<Any?>(5, null))
        sqlite.execSQL(insert, arrayOf<Any?>(5, null))
        // The second (5, "photo") row violates the unique index and is refused.
        assertThrows(SQLiteConstraintException::class.java) { sqlite.execSQL(insert, arrayOf<Any?>(5, "photo")) }
    }

    @Test
    fun schemaUpgradesAndTriggersKeepTheLocalData() {
        // A version 1 table holding one row.
        ops.execute(AnalyticsSchema.analyticsCreateV1)
        ops.execute("INSERT INTO analytics VALUES (1, 0, 'open', 1, 2, 'REF')")
        // The migration renames the old table, creates version 2, copies the rows across, then
        // drops the old table.
        listOf(AnalyticsSchema.analyticsRenameOld, AnalyticsSchema.analyticsCreateV2, AnalyticsSchema.analyticsCopyOld,
            AnalyticsSchema.analyticsDropOld).forEach(ops::execute)
        // The row survives the migration with its reference in f_c_ref.
        assertEquals(1, count("SELECT COUNT(*) FROM analytics WHERE f_c_ref = 'REF'"))

        ops.execute("CREATE TABLE project (_id INTEGER PRIMARY KEY)")
        ops.execute("CREATE TABLE local_tag_link (taggable_id INTEGER, taggable_type TEXT)")
        ops.execute(ProjectDeleteCleanupTrigger.createTriggerSql)
        ops.execute("INSERT INTO project VALUES (4)")
        ops.execute("INSERT INTO local_tag_link VALUES (4, 'project'), (4, 'capture')")
        // Deleting project 4 fires the trigger. Only the link typed 'project' goes; the 'capture'
        // link with the same id stays.
        ops.execute("DELETE FROM project")
        assertEquals(1, count("SELECT COUNT(*) FROM local_tag_link WHERE taggable_type = 'capture'"))
        assertEquals(1, count("SELECT COUNT(*) FROM local_tag_link"))
    }
}
