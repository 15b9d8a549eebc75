package app.deeplink

/** Debug switches of the app; all off unless a debug session turns them on. */
object DebugFlags {
    /** Whether downloads log their details and go on after errors (ENABLE_DEBUG_DOWNLOAD). */
    @Volatile
    var isDebugDownloadEnabled = false
}
