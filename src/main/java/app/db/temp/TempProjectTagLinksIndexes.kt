/*
 * Holds statement text for an ascending project_id index on TempProjectTagLinks, built when the
 * object initializes.
 */
package app.db.temp

import data.sync.QueryBuilder.SortOrder

object TempProjectTagLinksIndexes {

    val projectIdIndex = createIndexSql(
        "TempProjectTagLinks",
        SortOrder.ASC,
        "project_id"
    )

    val projectIdIndexSecond = createIndexSql(
        "TempProjectTagLinks",
        SortOrder.ASC,
        "project_id"
    )
}
