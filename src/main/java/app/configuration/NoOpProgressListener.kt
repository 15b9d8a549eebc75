package app.configuration

import app.configurator.Downloader2

/**
 * Progress callback that ignores all progress updates.
 */
class NoOpProgressListener internal constructor() :
    Downloader2.ProgressTracker.ProgressCallback
{
    // Both values are discarded.
    override fun onProgress(sequenceA: Long, sequenceB: Long) = Unit
}
