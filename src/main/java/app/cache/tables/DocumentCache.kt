/*
 * Keeps the local documents table in step with the server, turning each incoming item into one
 * documents row and later reading, counting, summing and pruning those rows. The file url and size
 * stored for each row depend on the compression settings. Reads build SQL with QueryBuilder and
 * run it on the shared cache database, and applyTypeFilters and excludePhotoVersions add the same
 * type filters to the sum, count and column queries. Rows carry downloaded and ignored flags that
 * the update methods set and the queries filter on. A documents_temp table is created beside the
 * main one, receives a copy of the rows in releaseIfNotKept, and is cleared or dropped with the
 * downloaded files in resetTables.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.db.tables.DocumentsTable
import app.dbcache.CacheDatabase
import app.files.FileCache
import app.fragments.MultiTaskRunnable
import app.query.ShadeQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.documents.FileType
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Document
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import java.io.File
import io.reactivex.rxjava3.core.Flowable as Flow
import io.reactivex.rxjava3.core.Single
import app.database.dropOrClear as dropTable
import app.database.deleteRows as replaceTable
import io.reactivex.rxjava3.core.Completable

/**
 * Table gathering documents data.
 *
 * @property cacheManager    Cache manager.
 * @property dataLayerType   Data layer type.
 */
class DocumentCache(
    cacheManager: CacheDatabase, dataLayerType: DataLayerRegistry.DataLayerType?
) : AbstractCacheTable(cacheManager, dataLayerType), ShadeQueries {

    override val cacheName = "documents"

    /**
     * No other tables are linked, so an empty list is built on each read.
     */
    override val linkedTables get() = listOf<Pair2<String, String>>()

    /**
     * Runs the SQL held in DocumentsTable in order: the main table first, then its four indexes,
     * then documents_temp and its index, since an index statement needs its table to exist
     * already.
     */
    override fun create() {
        val db = database
        db.execute(DocumentsTable.TABLE_NAME)
        db.execute(DocumentsTable.FILEABLE_INDEX_SQL)
        db.execute(DocumentsTable.FILE_TYPE_INDEX_SQL)
        db.execute(DocumentsTable.DOWNLOAD_INDEX_SQL)
        db.execute(DocumentsTable.INTERNAL_INDEX_SQL)
        db.execute(DocumentsTable.DocumentsTempTable.TABLE_NAME)
        db.execute(DocumentsTable.DocumentsTempTable.INDEX_SQL)
    }

    /**
     * A full reset passes deleteDirectory = true, so the server data directory and documents_temp
     * go with the table, while clearTable passes false for both and keeps them.
     */
    override fun resetTable(dropTable: Boolean) = resetTables(dropTable, true)

    override val label: String
        get() = "documents"

    override val batchSize: Int
        get() = 115

    /**
     * Each entry is deferred until invoked, and both run duplicateDocumentsHelper: the first with
     * the accessory and shade photo filter, the second with DocumentFileTypeFilter.
     */
    override fun getPending(): List<() -> Row> =
        listOf(
            { duplicateDocumentsHelper(DuplicateDocumentsHelper) },
            { duplicateDocumentsHelper(DocumentFileTypeFilter) }
        )

    override fun clearTable() = resetTables(dropTable = false, deleteDirectory = false)

    /**
     * Keeps the documents whose internal_type is not TALREREL, then either stops there or copies
     * and clears the table.
     */
    override fun releaseIfNotKept(requestCancelled: Boolean, keepLocalData: Boolean) {
        val query = QueryBuilder.createQuery(100)
        query.selectColumns("documents", true, "_id")
        query.from("documents")
        query.whereDocumentValue(
            "internal_type",
            QueryBuilder.Operator.EQUAL,
            InternalType.TALREREL.value()
        )
        // The query selects distinct _id values for the TALREREL documents, which are removed.
        database.replaceTable("documents", query)
        // With keepLocalData the remaining rows stay in documents and nothing is copied or
        // cleared.
        if (keepLocalData) {
            return
        }

        // On a cancelled request no copy is made, so documents_temp keeps whatever it held before.
        if (!requestCancelled) {
            // Keep a copy of the documents before the table is cleared.
            database.dropTable("documents_temp", false)
            database.execute("INSERT INTO documents_temp SELECT * FROM documents")
        }
        // Clears documents without dropping it, and leaves the downloaded files and documents_temp
        // alone; it runs after the copy so documents_temp has the surviving rows.
        resetTables(false, false)
    }

    /**
     * Completable.fromAction defers the work: MultiTaskRunnable runs only when the returned
     * Completable is subscribed, once per subscription.
     */
    override fun prepareApi(
        mode: ApiMode,
        requestableTables: Map<CacheDatabase.CacheType, Boolean>
    ): Completable = Completable.fromAction(
        MultiTaskRunnable(requestableTables, this, 6)
    )

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        // Maps one server item to at most one documents row. An item with an unusable type or
        // fileable_type, or a markerset when Vuforia data is not needed, gives an empty TableRows,
        // so the stream goes on without a row.
        val mapper: (ValueMap) -> TableRows = mapper@{ item ->
            val result = ValuesBuilder()
            val rows = ArrayList<ValuesBuilder>()
            val fileType: String
            val fileableType: String
            // Only an IllegalArgumentException from these two conversions is caught, and it turns
            // the item into a skipped one.
            try {
                fileType = FileType.safeFromValue(
                    item.getNonBlankString("type")
                )
                fileableType = FileableType.safeFromValue(
                    item.getNonBlankString("fileable_type")
                )
            } catch (_ignored: IllegalArgumentException) {
                return@mapper TableRows("documents", listOf())
            }

            if (!ModelConfiguration.isVuforiaDataNeeded && fileableType == "markerset") {
                return@mapper TableRows("documents", listOf())
            }

            // A missing fileable_id makes !! throw, and RxJava's map turns that into an error that
            // ends the returned Flowable.
            val fileableId = item.getLongOrNull("fileable_id")!!
            result.putLong("internal_id", item.getLongOrNull("id"))
            result.putString(
                "internal_type",
                InternalType.TALREREL.value()
            )

            var url: String? = null
            var size: Long? = null
            // Picks the url in order of preference: the Draco compressed file when Draco is
            // enabled, then the i3db file when i3db is enabled and no url was found, then the
            // plain file_url. The size always comes from the same source as the url. For example,
            // with both enabled and no file_url_compressed, the i3db url and size are kept.
            val useCompressedFile = Document.useCompressedFile(
                DataLayerRegistry.versionData.getVersion().enableI3dbVersion,
                fileType, fileableType
            )
            if (useCompressedFile) {
                if (ModelConfiguration.isDracoEnabled) {
                    url = item.getNonBlankString("file_url_compressed")
                    size = item.getLongOrNull("file_size_compressed")
                }

                if (url == null && ModelConfiguration.isI3DBEnabled) {
                    url = item.getNonBlankString("file_url_i3db")
                    size = item.getLongOrNull("file_size_i3db")
                }
            }

            if (url == null) {
                url = item.getNonBlankString("file_url")
                size = item.getLongOrNull("file_size")
            }
            result.putString("url", url)

            result.putLong("size", size)
            result.putInt("position", item.getIntOrNull("position"))
            result.putString("file_type", fileType)
            result.putLong("fileable_id", fileableId)
            result.putString("fileable_type", fileableType)
            // The directory is computed by FileCache.modelFileName from the file type, fileable
            // type and fileable id of this row.
            result.putString(
                "directory",
                FileCache.modelFileName(fileType, fileableType, fileableId)
            )
            // New rows start as not downloaded and not ignored, so they count in searchShades and
            // searchShadesByFlag until deleteByKeys or deleteByIds changes the flags.
            result.putBoolean("downloaded", false)
            result.putBoolean("ignored", false)
            result.putLong("last_modification", item.getLong("updated_at"))
            rows.add(result)
            TableRows("documents", rows)
        }
        return content.map(mapper)
    }

    /**
     * Marks the row whose _id equals id as ignored rather than deleting it. The row stays, and
     * searchShadesByFlag leaves it out when includeIgnored is true.
     */
    override fun deleteByIds(id: Long) {
        val result = ValuesBuilder()
        result.booleans["ignored"] = true
        database.updateAll(
            listOf(TableRows("documents", listOf(result))),
            QueryBuilder.SqlHelper.equalsLongClause("documents", "_id", id)
        )
    }

    /**
     * Matches fileableId against the _id column, then marks that row downloaded and clears
     * ignored, so it drops out of the not-downloaded sum and count.
     */
    override fun deleteByKeys(fileableId: Long) {
        val result = ValuesBuilder()
        result.booleans["downloaded"] = true
        result.booleans["ignored"] = false
        database.updateAll(
            listOf(TableRows("documents", listOf(result))),
            QueryBuilder.SqlHelper.equalsLongClause("documents", "_id", fileableId)
        )
    }

    override fun searchShades(
        fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>
    ): Row {
        // Sums size over rows not yet downloaded, after the type filters and the photoversion
        // exclusion; the Row holds one LONG column with the total.
        val query = QueryBuilder.createQuery(60)
        query.selectSum("documents", "size")
        query.from("documents")
        applyTypeFilters(query, fileTypesForDownloadMode, photoFileableTypes)
        excludePhotoVersions(query)
        query.whereBoolean("documents", "downloaded", false)

        return database.query(query.toString(), RowReader.DataType.LONG)
    }

    override fun databaseResultFor(
        fileTypes: Set<String>,
        photoFileableTypes: Set<String>,
        fileableIds: Set<Long>,
        fileableType: String?,
        isDownloaded: Boolean?,
        internalIds: Set<Long>?,
        documentIds: Set<Long>?
    ): Row {
        // Every filter is optional: an empty fileableIds set and a null fileableType,
        // isDownloaded, internalIds or documentIds add no clause. So a call with only internalIds,
        // as in getFilesByIds, filters on internal_id and internal_type plus the type filters.
        val query = QueryBuilder.createQuery(100)
        query.selectColumns("documents", false, *columns)
        query.from("documents")

        applyTypeFilters(query, fileTypes, photoFileableTypes)
        excludePhotoVersions(query)

        // internal_id is only set for TALREREL rows, so the type is constrained along with the
        // ids.
        internalIds?.let {
            query.whereIn("documents", "internal_id", it)
            query.whereString("documents", "internal_type", InternalType.TALREREL.value())
        }

        documentIds?.let {
            query.whereIn("documents", "_id", it)
        }

        if (fileableIds.isNotEmpty()) {
            query.whereIn("documents", "fileable_id", fileableIds)
        }

        if (fileableType != null) {
            query.whereString("documents", "fileable_type", fileableType)
        }
        if (isDownloaded != null) {
            query.whereBoolean("documents", "downloaded", isDownloaded)
        }

        // columnTypes lines up index by index with columns, so the reader gets _id as LONG, url as
        // STRING, position as INT and downloaded as BOOLEAN.
        return database.query(query.toString(), *columnTypes)
    }

    override fun getFilesByIds(ids: List<Long>): List<File> {
        // An empty id list returns at once without running a query.
        if (ids.isEmpty()) {
            return listOf()
        }

        val files = ArrayList<File>()
        // The ids are matched as internal_id values, so only TALREREL rows come back. Each row
        // becomes a Document, rows with no local file are skipped, and use closes the cursor even
        // if reading throws.
        databaseResultFor(internalIds = ids.toSet()).use { cursor ->
            while (cursor.moveToNext()) {
                FileCache.localFile(DataLayerRegistry.documentData.documentFromCursor(cursor))
                    ?.let {
                        files.add(it)
                    }
            }
        }
        return files
    }

    override fun clearShades() {
        val db = database
        val current = "documents"
        // Passes one query per catalog table. Each query selects the documents of that table's
        // fileable type whose fileable_id has no row there.
        db.replaceTable(
            current,
            buildFileableQuery("accessories", "accessory"),
            buildFileableQuery("assembly_themes", "accessorization::theme"),
            buildFileableQuery("categories", "category"),
            buildFileableQuery("furnitures", "furniture"),
            buildFileableQuery("shades", "shade"),
            buildFileableQuery("structures", "structure"),
            buildFileableQuery("themes", "theme")
        )
    }

    override fun searchShadesByFlag(
        fileTypesForDownloadMode: Set<String>, photoFileableTypes: Set<String>, includeIgnored: Boolean
    ): Row {
        val query = QueryBuilder.createQuery(50)
        // Counts _id over not-downloaded rows with the same filters as searchShades.
        query.selectCountColumn("documents", "_id", false)
        query.from("documents")
        applyTypeFilters(query, fileTypesForDownloadMode, photoFileableTypes)
        excludePhotoVersions(query)
        query.whereBoolean("documents", "downloaded", false)
        // When includeIgnored is true the query also requires ignored = false, so ignored rows are
        // left out; when it is false they are counted.
        if (includeIgnored) {
            query.whereBoolean("documents", "ignored", false)
        }

        return database.query(query.toString(), RowReader.DataType.LONG)
    }

    /**
     * Query the documents that share file type, fileable type and fileable id with another document.
     *
     * @param block  Extra filter applied to the main query, given its alias.
     */
    private fun duplicateDocumentsHelper(
        block: (QueryBuilder, String) -> QueryBuilder
    ): Row {
        val helper = QueryBuilder.SqlHelper
        val firstTableName = "m"
        // The outer query m lists each distinct (fileable_id, fileable_type, file_type) triple,
        // narrowed by block. The inner query s refers to m's alias and looks for another row with
        // the same triple and a different _id.
        val firstQuery = helper.createQuery(200)
        firstQuery.selectColumns(firstTableName, true, "fileable_id", "fileable_type", "file_type")
        firstQuery.fromDocuments(firstTableName)

        val filteredQuery = block(firstQuery, firstTableName)

        val secondQuery = helper.createQuery(80)
        secondQuery.selectColumns("s", false, "_id")
        secondQuery.fromDocuments("s")
        secondQuery.whereColumnEquals("s", "file_type", firstTableName, "file_type")
        secondQuery.whereColumnEquals("s", "fileable_type", firstTableName, "fileable_type")
        secondQuery.whereColumnEquals("s", "fileable_id", firstTableName, "fileable_id")
        secondQuery.whereColumnCompare(
            "s", "_id", QueryBuilder.Operator.NOTEQUAL,
            firstTableName, "_id"
        )

        // EXISTS keeps only triples held by two or more rows. For example, rows 5 and 9 both with
        // shade, 42 and photo give one result row: 42, shade, photo.
        filteredQuery.whereExists(secondQuery)
        val db = database
        val queryString = filteredQuery.toString()
        // The reader types follow the select order: fileable_id as LONG, then fileable_type and
        // file_type as STRING.
        return db.query(
            queryString,
            RowReader.DataType.LONG, RowReader.DataType.STRING, RowReader.DataType.STRING
        )
    }

    /**
     * Reset the table by clearing or dropping it, and optionally the downloaded files.
     *
     * @param dropTable        Should delete the table.
     * @param deleteDirectory  Should delete the related directory to the table.
     */
    fun resetTables(dropTable: Boolean, deleteDirectory: Boolean) {
        // The flag goes to dropOrClear unchanged, so dropTable decides between dropping and
        // clearing documents; documents_temp is reset only together with the directory.
        database.dropTable("documents", dropTable)
        if (deleteDirectory) {
            // Deletes the SERVER_DATA directory by its absolute path.
            Model.files().delete(FileCache.directoryFor(DirectoryType.SERVER_DATA).absolutePath)
            database.dropTable("documents_temp", dropTable)
        }
    }

    companion object {
        /** Column list. */
        val columns: Array<String> = arrayOf(
            "_id",
            "internal_id",
            "url",
            "size",
            "position",
            "last_modification",
            "fileable_id",
            "fileable_type",
            "file_type",
            "directory",
            "downloaded"
        )

        /** Columns' type. */
        val columnTypes = arrayOf(
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.LONG,
            RowReader.DataType.INT,
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING,
            RowReader.DataType.BOOLEAN
        )

        /** Restricts photos to the given fileable types and the query to the given file types. */
        private fun applyTypeFilters(
            query: QueryBuilder, fileTypes: Set<String>, photoFileableTypes: Set<String>
        ) {
            // Joins each document to itself through the alias documents2 on _id, and the join
            // condition carries the type test: file_type = photo with fileable_type in
            // photoFileableTypes, plus a nested group holding file_type <> photo. An empty set
            // adds no join.
            if (photoFileableTypes.isNotEmpty()) {
                val join = QueryBuilder.JoinCondition(
                    "documents", "documents2",
                    "_id", "documents", "_id"
                )

                val conditionGroup =
                    QueryBuilder.ConditionGroup.createAnd()

                conditionGroup.addOperatorCondition(
                    "documents2", "file_type",
                    QueryBuilder.Operator.EQUAL, "photo"
                )

                conditionGroup.inConditions.add(
                    Pair(
                        QueryBuilder.Operator.EQUAL,
                        Pair(
                            QueryBuilder.SqlHelper.appendColumnTo(
                                StringBuilder(16), "documents2", "fileable_type"
                            ).toString(),
                            photoFileableTypes
                        )
                    )
                )

                val otherFileTypes =
                    QueryBuilder.ConditionGroup.createAnd()
                otherFileTypes.addOperatorCondition(
                    "documents2", "file_type",
                    QueryBuilder.Operator.NOTEQUAL, "photo"
                )
                conditionGroup.nestedGroups.add(otherFileTypes)

                join.andGroups.add(conditionGroup)
                query.innerJoin(join)
            }
            // An empty fileTypes set adds no file_type clause, so every file type passes.
            if (fileTypes.isNotEmpty()) {
                query.whereIn("documents", "file_type", fileTypes)
            }
        }

        /** Leaves out the documents of photo versions. */
        private fun excludePhotoVersions(query: QueryBuilder) {
            // All three read queries apply this, so photoversion documents are never summed,
            // counted or returned by them.
            query.whereDocumentValue(
                "fileable_type",
                QueryBuilder.Operator.NOTEQUAL,
                "photoversion"
            )
        }

        /** Selects the documents of the given fileable type whose object is missing from the given table. */
        private fun buildFileableQuery(table: String, fileableType: String): QueryBuilder {
            // The left outer join leaves the table's _id null when no object has the document's
            // fileable_id, and the null test keeps those documents. The fileable_type test stops
            // documents of other types from matching a table they do not belong to.
            val query = QueryBuilder.createQuery(200)
            query.selectColumns("documents", true, "_id")
            query.from("documents")
            query.leftOuterJoin(
                QueryBuilder.JoinCondition(
                    table, "_id", "documents", "fileable_id"
                )
            )
            query.whereLong(table, "_id", null)
            query.whereString("documents", "fileable_type", fileableType)
            return query
        }
    }
}
