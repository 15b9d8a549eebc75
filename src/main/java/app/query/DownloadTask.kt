package app.query

import app.data.row.Row

/**
 * The versions of one kind of media (photos or videos): each item's files by language and
 * orientation, which replace the item's own document once post-processing picks one.
 */
interface DownloadTask {

    /**
     * One row per version and item document: item id, language id, name, dpi, url and version,
     * then the columns of the item's document.
     */
    fun selectItemVersions(): Row

    /** Points each document (by id) at the url of the version picked for it; null leaves it as is. */
    fun updateItemVersions(updates: Map<Long, DownloadEntry?>)

    /** One version of an item's file. */
    class DownloadEntry(
        val languageId: String?,
        val name: String,
        val dpi: String,
        val url: String,
        val version: Long,
    )
}
