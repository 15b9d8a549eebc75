package app.dbcache

/** A database whose download state can be cleared, so the next status check asks for a download. */
interface ConnectionStatus {
    fun clearDatabase()
}
