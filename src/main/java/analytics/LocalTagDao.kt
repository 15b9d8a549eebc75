package analytics

import app.component.ApplicationComponent
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.persistence.TagStore
import app.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import io.reactivex.rxjava3.core.Single

/**
 * DAO for tags attached to [Taggable].
 */
class LocalTagDao(instance: DataLayerRegistry) : Command(instance) {

    // region Properties ===============================================================================


    /**
     * @return Database entry point.
     */
    fun getDatabase(): TagStore {
        return ApplicationComponent.getInstance().getTagStore()
    }

    //endregion


    // region Methods ==================================================================================


    /**
     * Selects all the tags saved for a given list of items.
     *
     * @param source Subjects to lookup tags for. Mutated if fill is `true`.
     *
     * @param mode Whether we want to fill tags in [source]
     * or use return a new list.
     *
     * @return A list if fill is `false`, `null` otherwise.
     */
    fun fetchTags(source: List<Taggable<LocalTag>>, mode: FetchMode): List<LocalTag>? {
        // Both modes return early on an empty list, which also keeps `source[0]` below from
        // failing.
        val fill = mode == FetchMode.FILL
        if (source.isEmpty()) {
            return when (fill) {
                true -> null
                else -> emptyList()
            }
        }
        val destination = when (fill) {
            true -> null // tags are filled in `source`s.
            else -> arrayListOf<LocalTag>()
        }
        // Keyed by ID, so for duplicate IDs the last subject wins and earlier duplicates get no
        // tags in FILL mode.
        val matchingSubjects = mutableMapOf<Long, Taggable<LocalTag>>()
        source.forEach { subject ->
            matchingSubjects[subject.id()] = subject
        }
        // The type comes from the first subject only, so every subject in the list should share
        // one taggable type.
        getDatabase().observeTagged(
            null,
            source[0].taggableType(),
            matchingSubjects.keys
         ).use { taggedCursor ->
            while (taggedCursor.moveToNext()) {
                val pair = readTagRow(taggedCursor)
                if (fill) {
                    // Assumes the cursor only returns IDs from `matchingSubjects.keys`; any other
                    // ID throws here.
                    val subject = matchingSubjects[pair.first]!!
                    subject.tags().add(pair.second)
                } else {
                    // Non-null here because `destination` is a list whenever fill is `false`.
                    destination!!.add(pair.second)
                }
            }
        }
        return destination
    }

    /**
     * The tags linked to at least one item of [type], each once, read when subscribed.
     */
    fun tagsOfType(type: Taggable.TaggableType): Single<List<LocalTag>> = Single.fromCallable {
        val tags = LinkedHashMap<Long, LocalTag>()
        getDatabase().observeTagged(null, type, emptyList()).use { cursor ->
            while (cursor.moveToNext()) {
                val tag = readTagRow(cursor).second
                tags.getOrPut(tag.id()) { tag }
            }
        }
        tags.values.toList()
    }

    /**
     * @param taggedCursor See [TagStore.observeTagged].
     *
     * @return An item-tag pair.
     */
    @Suppress("RedundantModalityModifier")
    final fun readTagRow(taggedCursor: Row): Pair2<Long, LocalTag> {
        val taggableId = taggedCursor.getLong(0)
        // A row with a null tag ID throws instead of producing a tag.
        val tagId = taggedCursor.getLongOrNull(1)!!
        val resourceName = taggedCursor.getString(2)
        val displayText = taggedCursor.getString(3)
        val tag = LocalTag(tagId, resourceName, displayText)
        return Pair2(taggableId, tag)
    }

    /**
     * Store relationships between local tags and taggable items.
     */
    fun saveTags(taggable : Taggable<LocalTag>) {
        ApplicationComponent.getInstance().execute {
            // Search for tags already saved for this item.
            val registry = DataLayerRegistry.instance!!
            // GET mode never returns `null`, so the `!!` holds.
            val alreadyTaggedWithRemote = fetchTagsVia(registry.localTagData, listOf(taggable), FetchMode.GET)!!

            // Get the saved associations whose tag is no longer on the item.
            val doNotRestore = arrayListOf<Long>()
            // Relies on `LocalTag` equality. Stored tags no longer on the item are collected by
            // ID.
            alreadyTaggedWithRemote.asIterable().forEach { tag ->
                if (!taggable.tags().contains(tag)) {
                    doNotRestore.add(tag.id())
                }
            }

            // Receives the IDs of stored tags the item has dropped, before any new association is
            // saved.
            databaseOf(this).untagAll(taggable.taggableType(), taggable.id(), doNotRestore)

            // Save the new associations, resolving missing tag IDs first.
            val additions = arrayListOf<Pair2<Taggable<*>, Long>>()
            taggable.tags().asIterable().forEach { tag ->
                if (!alreadyTaggedWithRemote.contains(tag)) {
                    // An ID of -1 or below marks a tag not yet resolved; `resolveTagId` sets its
                    // ID in place.
                    if (tag.id() <= -1) {
                        resolveTagId(this, tag)
                    }
                    // Reads the ID after resolution, so additions never carry the unresolved
                    // value.
                    additions.add(Pair2(taggable, tag.id()))
                }
            }
            databaseOf(this).saveAll(additions)
        }
    }

    //endregion


    // region Nested ===================================================================================


    enum class FetchMode {
        FILL, GET
    }

    //endregion


    companion object {
        /**
         * Calls `Kotlin` methods.
         *
         * @see [fetchTags]
         */
        internal fun fetchTagsVia(dao: LocalTagDao,
                                          source: List<Taggable<LocalTag>>,
                                          mode: FetchMode) : List<LocalTag>? {
            return dao.fetchTags(source, mode)
        }

        /**
         * Calls `Kotlin` methods.
         *
         * @see [getDatabase]
         */
        internal fun databaseOf(dao: LocalTagDao) : TagStore {
            return dao.getDatabase()
        }

        /**
         * @param tag Will have a valid ID afterwards.
         */
        private fun resolveTagId(dao: LocalTagDao, tag: LocalTag) {
            // Look up an existing ID for the tag.
            dao.getDatabase().observeTagged(tag, null, emptyList()).use { tagCursor ->
                if (tagCursor.moveToNext()) {
                    // Column 1 holds the tag ID, as in `readTagRow`.
                    tag.setId(tagCursor.getLong(1))
                }
            }

            // Generate new ID if none found.
            if (tag.id() < 0) {
                // The new ID is whatever `insertTag` returns for this tag.
                tag.setId(dao.getDatabase().insertTag(tag))
            }
        }
    }
}
