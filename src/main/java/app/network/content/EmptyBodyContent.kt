package app.network.content

import io.ktor.http.content.OutgoingContent

/**
 * One shared instance. contentLength is always 0L.
 */
object EmptyBodyContent : OutgoingContent.NoContent() {

    override val contentLength: Long
        get() {
            return 0L
        }

    override fun toString(): String {
        return "EmptyContent"
    }
}
