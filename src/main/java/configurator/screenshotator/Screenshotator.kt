package configurator.screenshotator

/**
 * The screenshot generator's script runner as the screens see it: its output can be cleared,
 * shared or downloaded.
 */
interface Screenshotator {
    val isRunning: Boolean

    fun canClear(): Boolean

    fun canExport(): Boolean

    fun clearOutput(deleteResults: Boolean, deleteZip: Boolean)

    fun shareOutput(deleteAfter: Boolean)

    fun downloadOutput()
}
