/*
 * Restricts the given query in place to rows of the named table whose file_type is anchor, model
 * or bin, and returns that same builder.
 */
package app.cache.tables

import data.sync.QueryBuilder

object DocumentFileTypeFilter : (QueryBuilder, String) -> QueryBuilder {
    override fun invoke(fileMatches: QueryBuilder, mainDocuments: String): QueryBuilder {
        fileMatches.whereIn(
            mainDocuments, "file_type",
            listOf("anchor", "model", "bin"))
        return fileMatches
    }

}
