/*
 * Turns Downloader2 byte-read callbacks into progress reports: each chunk is added to the shared
 * DownloadProgressTracker counters, converted into a step count and passed to the owner.
 */
package api.cache

import app.configurator.Downloader2

class DownloadProgressListener(private val owner: ProgressListener) : Downloader2.ProgressListener {

    override fun onBytesRead(bytesRead: Long) {
        DownloadProgressTracker.downloadedBytes += bytesRead
        DownloadProgressTracker.downloadedBytes = minOf(DownloadProgressTracker.downloadedBytes, DownloadProgressTracker.totalBytes)
        val ratio: Double = if (DownloadProgressTracker.totalBytes == 0L) (0).toDouble() else DownloadProgressTracker.downloadedBytes.toDouble() * 100 / DownloadProgressTracker.totalBytes.toDouble()
        // Example: 50 of 200 bytes gives a ratio of 25, so with 8 remaining steps this stores 2.
        DownloadProgressTracker.progressSteps = minOf(ratio * DownloadProgressTracker.remainingSteps / 100, DownloadProgressTracker.remainingSteps.toDouble()).toInt()
        owner.onProgress(DownloadProgressTracker.downloadedBytes, DownloadProgressTracker.totalBytes, DownloadProgressTracker.computeProgress(true))
    }
}
