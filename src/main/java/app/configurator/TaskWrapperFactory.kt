package app.configurator

import app.files.DocumentFileRequest
import kotlin.jvm.internal.Lambda

object TaskWrapperFactory : Lambda<Downloader>(1), (DocumentFileRequest) -> Downloader {
    /**
     * Builds a new Downloader for every request. Nothing is cached or shared between calls.
     */
    override fun invoke(request: DocumentFileRequest): Downloader {
        return Downloader(request)
    }
}
