package app.files

import com.talrerel.quadenix.core.model.objects.server.Document

/**
 * A document's file to download. Requests for the same document are equal, so a set keeps one.
 */
data class DocumentFileRequest(
    val document: Document,
    val downloadable: Boolean,
) {
    /** The document's row id in the cache. */
    val id: Long
        get() = document.dbId()

    /** The local directory (file name) the document's file is kept under. */
    val directory: String?
        get() = document.directory()

    /** The file's size in bytes, as the catalog gives it. */
    val size: Long
        get() = document.size()
}
