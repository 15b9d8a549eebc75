/*
 * Builds the rows and search queries behind the raw-data loaders. addFamilyRows turns one family
 * map into rows through newRow, taking ids from parseCategoryIds and the ";"-separated tag paths
 * of each category's leaf descendants from collectCategoryLabels and buildTagPath.
 * CategoryRawDataLoader later splits those paths back into ids for buildSearchQuery. counter and
 * lock are shared state that CatalogRawDataLoader reads and changes only while holding lock.
 */
package app.catalog.rawdata

import app.util.DateUtils
import app.util.Pair2
import data.sync.ValueMap
import data.sync.ValuesBuilder

object RawDataBuilder {
    /**
     * Never reset here; each CatalogRawDataLoader run takes the current value as the top row's
     * raw_long_4, then increments it.
     */
    var counter = 0
    val lock = Any()

    fun buildSearchQuery(query: String?, vararg closedTagIds: String?): String {
        // 1100 is only the starting capacity; the builder grows for longer queries.
        val queryString = StringBuilder(1100)
        queryString.append("{\"query\":{\"bool\":{\"must\":[{\"terms\":{\"closed_tags_id\":[")
        var idCounter = 0
        // Each id is quoted and a comma follows all but the last: ids "12" and "7" give
        // ["12","7"], no ids give [].
        for (tagId in closedTagIds) {
            queryString.append('"')
                .append(tagId)
                .append('"')
            ++idCounter
            if (idCounter < closedTagIds.size) {
                queryString.append(',')
            }
        }

        queryString.append(
            "]}}],\"filter\":[{\"bool\":{\"must\":[{" +
                "\"type\":{" +
                "\"value\":\"bm_product\"" +
                "}},{" +
                "\"term\":{" +
                "\"is_deleted\":false" +
                "}},{" +
                "\"term\":{" +
                "\"availability\":1" +
                "}}"
        )

        // A null or empty query adds no term; otherwise products must also carry the query value
        // as a closed tag id.
        if (query != null && !query.isEmpty()) {
            queryString.append(
                ",{" +
                    "\"bool\":{" +
                    "\"must\":[{" +
                    "\"term\":{" +
                    "\"closed_tags_id\":\""
            )
                .append(query)
                .append(
                    "\"" +
                        "}" +
                        "}]" +
                        "}}"
                )
        }

        // Closes the filter with a should of two alternatives: a product with neither date_start
        // nor date_end whose matching distribution entry has date_start <= now/h < date_end, or a
        // product with both dates in that window plus a matching distribution entry. The closing
        // brackets must balance everything opened above.
        queryString.append(
            "," +
                "{" +
                "\"bool\":{" +
                "\"should\":[{" +
                "\"bool\":{" +
                "\"must\":{" +
                "\"nested\":{" +
                "\"path\":\"application_distributions_data.application_distributions\"," +
                "\"score_mode\":\"none\"," +
                "\"query\":{" +
                "\"bool\":{" +
                "\"must\":[{" +
                "\"term\":{" +
                "\"application_distributions_data.application_distributions.distribution_id\":\"DISTRIBUTION_ID\"" +
                "}},{" +
                "\"range\":{" +
                "\"application_distributions_data.application_distributions.date_start\":{" +
                "\"lte\":\"now/h\"" +
                "}}},{" +
                "\"range\":{" +
                "\"application_distributions_data.application_distributions.date_end\":{" +
                "\"gt\":\"now/h\"" +
                "}}}]}}}},\"must_not\":[{" +
                "\"exists\":{" +
                "\"field\":\"date_start\"" +
                "}},{" +
                "\"exists\":{" +
                "\"field\":\"date_end\"" +
                "}}]}},{\"bool\":{" +
                "\"must\":[{" +
                "\"nested\":{" +
                "\"path\":\"application_distributions_data.application_distributions\"," +
                "\"score_mode\":\"none\"," +
                "\"query\":{" +
                "\"term\":{" +
                "\"application_distributions_data.application_distributions.distribution_id\":\"DISTRIBUTION_ID\"" +
                "}}}},{" +
                "\"exists\":{" +
                "\"field\":\"date_start\"" +
                "}},{" +
                "\"exists\":{" +
                "\"field\":\"date_end\"" +
                "}},{" +
                "\"range\":{" +
                "\"date_start\":{" +
                "\"lte\":\"now/h\"" +
                "}}},{" +
                "\"range\":{" +
                "\"date_end\":{" +
                "\"gt\":\"now/h\"" +
                "}}}]}}]}}]}" +
                "}]}}}"
        )
        return queryString.toString()
    }

    fun addFamilyRows(
        rows: MutableList<ValuesBuilder>,
        family: Map<*, *>,
        catalogId: Long,
        timestamp: Long,
        position: Long
    ) {
        val f = ValueMap(family as Map<String, Any?>, false)
        val idRefCountPair: Pair2<Long?, Long> = parseCategoryIds(f)
        // familyRefCount is the family's numeric tag id as text, or null when none parses;
        // refCount, the generated id, links the family row and its categories.
        val familyRefCount: String? = if (idRefCountPair.first == null) null else idRefCountPair.first.toString()
        val refCount: Long = idRefCountPair.second
        val title: String? = f.getNonBlankString("familyName")
        val image: String? = f.getNonBlankString("picto")
        // Only key presence counts: an empty "categories" list adds no category rows yet still
        // sets has-furniture false on the family row.
        val hasCategories = f.containsKey("categories")
        if (hasCategories) {
            for ((subPosition, category) in f.getMapList<Any?>("categories")
                .withIndex()) {
                val categoryValues = ValueMap(category, false)
                val categoryIdsPair: Pair2<Long?, Long> = parseCategoryIds(categoryValues)
                // With tags null, buildTagPath returns just the category's own id as text, or
                // null.
                val categoryTags: String? = buildTagPath(
                    tags = null,
                    id = categoryIdsPair.first
                )
                val categoryRefCount: Long = categoryIdsPair.second
                val categoryTitle: String? = categoryValues.getNonBlankString(
                    "categoryName"
                )
                val topTagCategories: MutableSet<String> = mutableSetOf()
                var newTags: String? = categoryTags
                // If a direct child leaf added its path, the tags become all collected paths
                // joined by ":"; e.g. leaf children 12 and 13 of category 7 give "12;7:13;7".
                // Otherwise the category's own id stays.
                if (collectCategoryLabels(results = topTagCategories, data = categoryValues, preTags = categoryTags)) {
                    newTags = topTagCategories.joinToString(":")
                }
                // Category rows point at the family through raw_long_2 and carry the family id in
                // raw_string_1, which CategoryRawDataLoader uses as the extra search term;
                // raw_boolean_2 true marks them as holding furnitures.
                rows.add(
                    newRow(
                        rawLong1 = categoryRefCount,
                        rawLong2 = refCount,
                        rawLong3 = catalogId,
                        rawLong4 = subPosition.toLong(),
                        rawString1 = familyRefCount,
                        rawString2 = newTags,
                        rawString3 = categoryTitle,
                        rawString4 = categoryTitle,
                        rawString5 = null,
                        rawBoolean1 = false,
                        rawBoolean2 = true
                    )
                )
            }
        }

        // The family row comes after its categories; its parent is timestamp, the top row's id,
        // and raw_boolean_1 true marks it as a main category.
        rows.add(
            newRow(
                rawLong1 = refCount,
                rawLong2 = timestamp,
                rawLong3 = catalogId,
                rawLong4 = position,
                rawString1 = familyRefCount,
                rawString2 = null,
                rawString3 = title,
                rawString4 = title,
                rawString5 = image,
                rawBoolean1 = true,
                rawBoolean2 = !hasCategories
            )
        )
    }

    /**
     * The parameters map one to one onto the raw_* columns that CategoryRawDataLoader reads by
     * position.
     */
    fun newRow(
        rawLong1: Long,
        rawLong2: Long?,
        rawLong3: Long,
        rawLong4: Long,
        rawString1: String?,
        rawString2: String?,
        rawString3: String?,
        rawString4: String?,
        rawString5: String?,
        rawBoolean1: Boolean,
        rawBoolean2: Boolean
    ): ValuesBuilder {
        val values = ValuesBuilder()
        values.put("raw_long_1", rawLong1)
        values.put("raw_long_2", rawLong2)
        values.put("raw_long_3", rawLong3)
        values.put("raw_long_4", rawLong4)
        values.put("raw_string_1", rawString1)
        values.put("raw_string_2", rawString2)
        values.put("raw_string_3", rawString3)
        values.put("raw_string_4", rawString4)
        values.put("raw_string_5", rawString5)
        values.put("raw_boolean_1", rawBoolean1)
        values.put("raw_boolean_2", rawBoolean2)
        return values
    }

    /**
     * @param results
     * The collected category references without children
     */
    fun collectCategoryLabels(
        results: MutableSet<String>,
        data: ValueMap,
        preTags: String?,
    ): Boolean {
        // Walks the categories tree depth first: a child's path is added only when the child has
        // no or an empty "categories" list and the path is non-null; inner nodes only pass their
        // extended path down, and the set drops duplicates.
        var preTagsUsed = false
        val hasTagged: Boolean = data.values.containsKey("categories")
        if (hasTagged) {
            for (raw in data.getMapList<Any?>("categories")) {
                val map = ValueMap(raw, false)
                // Each level puts its id in front: parent path "7" and child id 12 give "12;7"; a
                // child without a parsable id keeps the parent's path.
                val pre: String? = buildTagPath(tags = preTags, id = parseCategoryIds(map).first)
                val childHasTagged = collectCategoryLabels(results, map, pre)
                val childIsLeaf = !map.values.containsKey("categories") ||
                    map.getMapList<Any?>("categories").isEmpty()

                if (!childHasTagged && childIsLeaf && pre != null) {
                    results.add(pre)
                    preTagsUsed = true
                }
            }
        }
        // True only when a direct child of data was added; paths added by deeper levels stay in
        // results without setting it.
        return preTagsUsed
    }

    /**
     * Returns "id;tags" when both are set, otherwise whichever of the two is not null
     */
    fun buildTagPath(tags: String?, id: Long?): String? {
        val idString: String? = if (id != null) id.toString() else null
        return if (tags != null) {
            if (idString != null) "$idString;$tags" else tags
        } else idString
    }

    fun parseCategoryIds(categoryValues: ValueMap): Pair2<Long?, Long> {
        val rawTags: String?
        if (categoryValues.values.containsKey("tag")) {
            rawTags = categoryValues.getNonBlankString("tag")
        } else if (categoryValues.values.containsKey("tags")) {
            val tags = categoryValues.getStringList("tags")
            rawTags = if (tags.isEmpty()) null else tags[0]
        } else {
            rawTags = null
        }
        var id: Long? = null
        if (rawTags != null) {
            // The id is the part before the first ";" parsed as a Long: "42;x" gives 42, while a
            // non-numeric or empty part leaves null.
            val tag = Regex(";")
                .split(rawTags)
                .dropLastWhile { s: String -> s.isEmpty() }
                .firstOrNull() ?: ""
            try {
                id = tag.toLong()
            } catch (ignored: Exception) {
            }
        }
        // The second value, from DateUtils.combineHashLong over the current time and the map, is
        // always set and serves as the row id.
        val defaultId: Long = DateUtils.combineHashLong(System.currentTimeMillis(), categoryValues)
        return Pair2(id, defaultId)
    }


}
