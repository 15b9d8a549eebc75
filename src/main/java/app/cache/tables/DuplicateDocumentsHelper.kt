package app.cache.tables

import data.sync.QueryBuilder

/**
 * Document query filter.
 *
 * Restricts the query to the photos of accessories and shades.
 */
internal object DuplicateDocumentsHelper : (QueryBuilder, String) -> QueryBuilder {
    override fun invoke(
        query: QueryBuilder, mainDocuments: String
    ): QueryBuilder {
        // mainDocuments is the outer alias, so only photo documents of accessories and shades are
        // checked for duplicates.
        query.whereIn(mainDocuments, "fileable_type", setOf("accessory", "shade"))
        query.whereString(mainDocuments, "file_type", "photo")
        return query
    }
}
