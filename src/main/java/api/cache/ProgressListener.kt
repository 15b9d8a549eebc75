package api.cache

/** Progress indicator listener. */
interface ProgressListener {
    /**
     * Called regularly to monitor progression.
     * @param downloadedBytes current downloaded bytes
     * @param totalBytes total bytes to be downloaded
     * @param progressSteps current progress steps
     */
    fun onProgress(downloadedBytes: Long, totalBytes: Long, progressSteps: Int)
}
