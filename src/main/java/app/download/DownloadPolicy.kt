package app.download

/**
 * Tells whether real downloads are needed.
 */
interface DownloadPolicy {
    /**
     * Implementations decide this; the registry below holds the one in use.
     */
    fun needsRealDownload(): Boolean
}
