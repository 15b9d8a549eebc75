/*
 * Caches links between documents and zones in zone_link, one row per incoming value map, holding
 * the linked document id and the zone_id. flush deletes links that have no documents row of
 * internal type TALREREL. It does this with a left outer join and a null check on the joined side.
 * The MODEL_ID and LINK_ID constants name the columns that ZoneTable joins on. The indexes cover
 * (document_id, zone_id) together and zone_id alone.
 */
package app.cache.tables

import app.database.deleteRows
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.query.RefreshQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import mapping.readLinkedId
import io.reactivex.rxjava3.core.Flowable
import app.database.deleteRows

internal class ZoneLinkTable (
    cacheManager: CacheDatabase,
    dataLayer: DataLayerRegistry.DataLayerType?,
): AbstractCacheTable(cacheManager, dataLayer), RefreshQueries {

    override fun flush() {
        // Zone links without a matching TALREREL document
        val helper = QueryBuilder.SqlHelper
        val tablesQuery = helper.createQuery(200)
        tablesQuery.selectColumns(TABLE, true, "_id")
        tablesQuery.from(TABLE)
        // The join matches documents.internal_id against zone_link.document_id.
        val join = QueryBuilder.JoinCondition("documents", "internal_id", TABLE, MODEL_ID)
        val internalType = InternalType.TALREREL.value()
        val comparison = QueryBuilder.Operator.EQUAL
        val quoted = helper.quote(internalType)
        // With the comparison fixed to EQUAL, the value is the quoted internal type as is.
        val value = if (comparison == QueryBuilder.Operator.LIKE) helper.likePattern(quoted) else quoted
        // The type check sits in the join condition rather than in WHERE. A document of another
        // type therefore fails to match and leaves the joined columns null, just like a missing
        // document.
        join.andConditions.add(
            Pair(
                comparison,
                Pair(helper.appendColumnTo(StringBuilder(16), "documents", "internal_type").toString(), value)
            )
        )
        // The left outer join keeps every link, whether or not a matching document exists.
        tablesQuery.appendJoin(join, " LEFT OUTER JOIN ")
        // A null internal_id marks a link with no TALREREL document.
        tablesQuery.whereLong("documents", "internal_id", null as Long?)
        // deleteRows receives this selection of zone_link _id values as the rows to remove.
        database.deleteRows(TABLE, tablesQuery)
    }

    override fun create() {
        database
            .execute("CREATE TABLE zone_link (_id INTEGER PRIMARY KEY,document_id INTEGER,zone_id INTEGER )")
        database.execute("CREATE INDEX zone_link_document_idzone_id_idx ON zone_link(document_id, zone_id )")
        database.execute("CREATE INDEX zone_link_zone_id_idx ON zone_link(zone_id ASC)")
    }

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS $TABLE")
        } else {
            database.delete(TABLE,null)
        }
    }

    override val cacheName: String get() = TABLE

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
        return content.map({
            val builder = ValuesBuilder()
            val rows: ArrayList<ValuesBuilder> = arrayListOf()
            // The linked id from "id" fills document_id, with "_id" also passed to readLinkedId.
            builder.putLong(MODEL_ID, it.readLinkedId("id", builder, "_id", MODEL_ID))
            // zone_id is nullable when the map lacks it.
            builder.putLong(LINK_ID, it.getLongOrNull("zone_id"))
            rows.add(builder)
            TableRows(TABLE, rows)
        })
    }

    companion object {
        const val TABLE = "zone_link"

        const val MODEL_ID = "document_id"

        const val LINK_ID = "zone_id"

        const val VERSION = 0
    }
}
