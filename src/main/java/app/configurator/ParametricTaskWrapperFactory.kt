package app.configurator

import app.files.DocumentFileRequest
import kotlin.jvm.internal.Lambda

object ParametricTaskWrapperFactory : Lambda<Downloader2>(1), (DocumentFileRequest) -> Downloader2 {
    /**
     * Builds a new Downloader2 for every request. Nothing is cached or shared between calls.
     */
    override fun invoke(request: DocumentFileRequest): Downloader2 {
        return Downloader2(request)
    }
}
