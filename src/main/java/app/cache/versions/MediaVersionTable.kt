/*
 * Caches the server's file versions of one media type and serves them to the download task.
 * execute turns each received version map into one row, keeping the server id as _id and the
 * document id as item_id. selectItemVersions joins those rows to the documents of the same file
 * type, reading the six version columns before the columns of DocumentCache. updateItemVersions
 * then writes each chosen url back into its document and clears the downloaded flag so that the
 * file is fetched again. create must run before any rows are written.
 */
package app.cache.versions

import app.cache.tables.BaseTable
import app.cache.tables.DocumentCache
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.dbcache.CacheDatabase
import app.query.DownloadTask
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable

/**
 * The versions of one kind of media document ([fileType] files): one row per file of a document, by
 * language and orientation. Post-processing picks one version per document and points the document
 * at its url.
 */
abstract class MediaVersionTable(
    cacheManager: CacheDatabase,
    dataLayerType: DataLayerRegistry.DataLayerType?,
    private val tableName: String,
    private val fileType: String,
) : BaseTable(cacheManager, dataLayerType), DownloadTask {

    override val cacheName: String get() = tableName

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        database.execute(
            "CREATE TABLE $tableName (_id INTEGER PRIMARY KEY,item_id INTEGER,lang_id INTEGER,name TEXT," +
                "dpi TEXT,url TEXT,version INTEGER )",
        )
        // The index on item_id serves the join to documents in selectItemVersions.
        database.execute("CREATE INDEX ${tableName}_item_id_idx ON $tableName(item_id ASC)")
    }

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS $tableName")
        } else {
            // Only the rows are removed; the table and its index stay, so create need not run
            // again.
            database.delete(tableName, null)
        }
    }

    override fun execute(apiCall: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> =
        content.map { version ->
            val values = ValuesBuilder()
                .putLong("_id", version.getLongOrNull("id"))
                .putLong("item_id", version.getLongOrNull("document_id"))
                .putLong("lang_id", version.getLongOrNull("lang_id"))
                .putString("name", version.getNonBlankString("name"))
                .putString("dpi", version.getNonBlankString("dpi"))
                .putString("url", version.getNonBlankString("file_url"))
                .putLong("version", version.getLongOrNull("version"))
            // Each incoming version becomes a single-row batch for this table.
            TableRows(tableName, listOf(values))
        }

    override fun selectItemVersions(): Row {
        val query = QueryBuilder.createQuery(400)
        query.selectColumns(tableName, false, "item_id", "lang_id", "name", "dpi", "url", "version")
        query.selectColumns("documents", false, *DocumentCache.columns)
        query.from(tableName)
        // item_id is the server id of the document the version belongs to.
        val join = QueryBuilder.JoinCondition("documents", "internal_id", tableName, "item_id")
        // Only documents of this table's file type are joined, so each subclass sees its own
        // documents.
        join.addEqualsString("documents", "file_type", fileType)
        query.innerJoin(join)
        // The types list the six version columns in select order and then those of DocumentCache,
        // because the row is read by position.
        return database.query(
            query.toString(),
            DataType.LONG,
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.LONG,
            *DocumentCache.columnTypes,
        )
    }

    /** The document gets the version's url and is downloaded again. */
    override fun updateItemVersions(updates: Map<Long, DownloadTask.DownloadEntry?>) {
        for ((documentId, entry) in updates) {
            // A null entry leaves that document unchanged.
            if (entry == null) {
                continue
            }
            val values = ValuesBuilder()
                .putString("url", entry.url)
                .putBoolean("downloaded", false)
            // Each document is updated on its own, matched by its _id to the key of the updates
            // map.
            database.updateAll(
                listOf(TableRows("documents", listOf(values))),
                QueryBuilder.equalsLongClause("documents", "_id", documentId),
            )
        }
    }
}
