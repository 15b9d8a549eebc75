package app.localdb

/** The app's two local databases: the downloaded catalog cache and the user's own storage. */
interface LocalDatabase {
    fun getCache(): LocalCache
    fun getStorage(): LocalStorage
}
