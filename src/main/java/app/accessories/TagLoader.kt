/*
 * Loads tags from the database and adds them to taggables that have none yet. attachTags groups
 * those taggables by id and runs one query for all the ids. readTagRow turns each result row into
 * a pair of taggable id and ServerTag, and the tag is then added to every taggable stored under
 * that id.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.query.TaggedQueries
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.server.ServerTag

class TagLoader(
    instance: DataLayerRegistry,
) : Command(instance) {
    /**
     * The tag query object is fetched only on first use and reused afterwards.
     */
    private val lazyTags: Lazy<TaggedQueries> = lazy { instance.database.getCache().tags() }

    fun readTagRow(row: Row): Pair<Long, ServerTag> {
        val tagId = row.getLong(0)
        val tagName = row.getString(1)
        val catalog = DataLayerRegistry.catalogData.requireCatalog(row.getLong(2))
        val tagOrder = row.getInt(3)
        val taggableId = row.getLong(4)
        return Pair(
            taggableId,
            ServerTag(
                tagId,
                tagName,
                catalog,
                tagOrder,
            ),
        )
    }

    fun attachTags(taggables: Collection<Taggable<ServerTag>>) {
        val catalogBuilders = mutableMapOf<Long, MutableList<Taggable<ServerTag>>>()
        // The first untagged taggable's type is the one used for the single query that covers
        // every collected id.
        var taggableType: Taggable.TaggableType? = null
        for (taggable in taggables) {
            if (!taggable.tags().isEmpty()) {
                continue
            }
            if (taggableType == null) {
                taggableType = taggable.taggableType()
            }
            val taggableId = taggable.id()
            // Taggables sharing an id share one list, so a tag row for that id is added to each of
            // them.
            val list = catalogBuilders.getOrPut(taggableId) { mutableListOf() }
            list.add(taggable)
        }
        // When every taggable already has tags, nothing is collected and no query runs.
        if (!catalogBuilders.isEmpty() && taggableType != null) {
            lazyTags.value.databaseResultFor(type = taggableType, ids = catalogBuilders.keys)
                .use { rows ->
                    while (rows.moveToNext()) {
                        val tag = readTagRow(rows)
                        catalogBuilders[tag.first]?.forEach { it.tags().add(tag.second) }
                    }
                }
        }
    }
}
