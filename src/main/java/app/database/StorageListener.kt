package app.database

/** Told when the local data was reset and must be reloaded. */
interface StorageListener {
    fun refresh()
}
