/*
 * Copies a document's server id, url and modified date when built, and pairs them with its target
 * local file. It also carries a download request when one is still needed.
 */
package app.files

import app.functional.Function as Func
import com.talrerel.quadenix.core.model.objects.runtime.AbstractDocument
import com.talrerel.quadenix.core.model.objects.server.Document
import java.io.File

/**
 * A document to download.
 */
class DownloadableDocument internal constructor(
    downloadChecker: Func<Document, Boolean>,
    val file: File,
    document: Document,
) : AbstractDocument {
    private val serverId: Long = document.serverId()
    private val url: String? = document.url()
    private val modifiedDate: Long = document.modifiedDate()

    /** Accessible whenever there is a pending request, eg the file is missing. */
    val pendingRequest: DocumentFileRequest? =
        if (downloadChecker.call(document) && file.exists()) {
            // No request is kept only when the checker accepts the document and the file exists.
            // Otherwise FileCache builds a new request.
            null
        } else {
            FileCache.createRequest(document)
        }

    override fun modifiedDate(): Long = modifiedDate

    override fun serverId(): Long = serverId

    override fun url(): String? = url
}
