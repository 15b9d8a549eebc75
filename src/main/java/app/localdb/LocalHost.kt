package app.localdb

/** A local database that runs work inside its transaction. */
interface LocalHost {
    fun runLocked(block: () -> Unit)
}
