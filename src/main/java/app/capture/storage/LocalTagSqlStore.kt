/*
 * Keeps tags and their links to taggable items in two SQL tables, local_tag and local_tag_link,
 * through the database inherited from Table. createTable has to run before the other methods,
 * since it builds both tables, their indexes, a cascading foreign key from links to tags, and a
 * cleanup trigger. insertTag adds a tag row and returns the id from the insert. saveAll and
 * untagAll add and remove link rows keyed by taggable type, taggable id and tag id, while
 * observeTagged reads tag rows narrowed by tag, type and taggable ids.
 */
package app.capture.storage

import app.data.row.Row
import app.db.schema.LocalTagColumns
import app.db.schema.LocalTagLinkColumns
import app.persistence.TagStore
import app.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValuesBuilder

/**
 * SQL implementation of the tag store.
 */
class LocalTagSqlStore(storageManager: StorageManager) : Table(storageManager), TagStore {

    /**
     * Builds one local_tag_link value set per pair, taking type and id from the taggable and the
     * tag id from the second value, then writes them all in one insertAll call under a single
     * TableRows; for example, three pairs give one TableRows holding three value sets.
     */
    override fun saveAll(collection: Collection<Pair2<Taggable<*>, Long>>) {
        // An empty collection returns here, so no insert is ever issued with zero rows.
        if (collection.isEmpty()) return

        val values = ArrayList<ValuesBuilder>(collection.size)
        for (taggable in collection) {
            val valueBuilder = ValuesBuilder()
            valueBuilder.putString(
                "taggable_type",
                taggable.first.taggableType().dbValue
            )
            valueBuilder.putLong("taggable_id", taggable.first.id())
            valueBuilder.putLong("tag_id", taggable.second)
            values.add(valueBuilder)
        }
        val tables = ArrayList<TableRows>(1)
        tables.add(TableRows("local_tag_link", values))
        database.insertAll(tables)
    }

    override fun untagAll(
        type: Taggable.TaggableType,
        taggableId: Long,
        tagIds: Collection<Long>
    ) {
        // A link is deleted only when it matches the type, the taggable id and one of the given
        // tag ids; the trigger made in createTable then deletes any tag left with no links.
        database.delete(
            "local_tag_link",
            QueryBuilder.andClauses(
                QueryBuilder.equalsStringClause(
                    "local_tag_link",
                    "taggable_type", type.dbValue
                ),
                QueryBuilder.equalsLongClause(
                    "local_tag_link",
                    "taggable_id", taggableId
                ),
                QueryBuilder.inClause(
                    "local_tag_link",
                    "tag_id",

                    tagIds
                )
            )
        )
    }

    /**
     * Each result row has four columns in this order: a long that is either the taggable id or the
     * constant 0, then the tag's _id, name and category, which matches the four data types passed
     * to query below.
     */
    override fun observeTagged(
        tag: LocalTag?,
        type: Taggable.TaggableType?,
        taggableIds: Collection<Long>
    ): Row {
        val queryBuilder = QueryBuilder.createQuery(100)
        // The link table is only joined when filtering by type or by taggable ids
        val tagInnerJoin = type != null || !taggableIds.isEmpty()
        if (!taggableIds.isEmpty()) {
            queryBuilder.selectColumns(
                "local_tag_link", true,
                "taggable_id"
            )
        } else {
            // Constant first column keeps the row layout the same
            queryBuilder.selectValue(0L, true)
        }
        queryBuilder.selectColumns(
            "local_tag", true, "_id",
            "name", "category"
        )
        queryBuilder.from("local_tag")

        // The type and id filters are placed in the join condition, so when neither is given the
        // link table is not joined and every tag row is a candidate.
        if (tagInnerJoin) {
            val join = QueryBuilder.JoinCondition(
                "local_tag_link", "tag_id",
                "local_tag",
                "_id"
            )
            if (type != null) join.addEqualsString(
                "local_tag_link",
                "taggable_type", type.dbValue
            )
            if (!taggableIds.isEmpty()) join.addInList(
                "local_tag_link",
                "taggable_id", taggableIds
            )
            queryBuilder.innerJoin(join)
        }
        // A non-null tag restricts the rows to tags with its exact category and name.
        if (tag != null) {
            queryBuilder.whereString("local_tag", "category", tag.category())
            queryBuilder.whereString("local_tag", "name", tag.name())
        }
        return database.query(
            queryBuilder.toString(),
            RowReader.DataType.LONG,
            RowReader.DataType.LONG,
            RowReader.DataType.STRING,
            RowReader.DataType.STRING
        )
    }

    override fun insertTag(toCreate: LocalTag): Long {
        val valueBuilder = ValuesBuilder()
        valueBuilder.putString("name", toCreate.name())
        valueBuilder.putString("category", toCreate.category())
        return database.insert("local_tag", valueBuilder)
    }

    override fun createTable() {
        database.execute("CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )")
        database.execute(LocalTagColumns.localTagCategoryName)
        // ON DELETE CASCADE removes a tag's link rows when that tag row is deleted.
        database.execute("CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )")
        database.execute(LocalTagLinkColumns.taggableKey)
        database.execute(LocalTagLinkColumns.tagIdKey)
        // After each link deletion, this removes that link's tag if no remaining link refers to
        // it, so deleting a tag's last link also deletes the tag.
        database.execute("CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;")
    }

    override fun dropTable() {
        // The order of the two drops is local_tag first and then local_tag_link.
        database.execute("DROP TABLE IF EXISTS " + "local_tag")
        database.execute("DROP TABLE IF EXISTS " + "local_tag_link")
    }
}
