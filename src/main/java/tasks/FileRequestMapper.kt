package tasks

import app.files.DocumentFileRequest
import app.files.FileCache
import com.talrerel.quadenix.core.model.objects.server.Document
import io.reactivex.rxjava3.core.Flowable
import kotlin.jvm.internal.Lambda
import org.reactivestreams.Publisher

/**
 * Turns the listed documents into their file download requests, one per document, in list order.
 */
object FileRequestMapper : Lambda<Publisher<DocumentFileRequest>>(1),
    (List<Document>) -> Publisher<DocumentFileRequest> {
    override fun invoke(documents: List<Document>): Publisher<DocumentFileRequest> =
        Flowable.fromIterable(documents).map { FileCache.createRequest(it) }
}
