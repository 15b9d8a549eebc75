package app.capture.storage

import app.database.LockingDatabase
import app.localdb.LocalStorage

/**
 * The user's own database: each [StorageType] names one table, built on first request and kept.
 * Its tables are created with the database and kept on upgrade.
 */
class StorageManager : LockingDatabase(), LocalStorage {

    enum class StorageType(val creator: (StorageManager) -> Table) {
        ANALYTICS(AnalyticsStoreFactory),
        BOOKMARKS(BookmarksStoreFactory),
        CART(CartStoreFactory),
        CONFIGURATIONS(ConfigurationsStoreFactory),
        ENVIRONMENTS(EnvironmentsStoreFactory),
        PREFERENCES(PreferencesStoreFactory),
        PROJECTS(ProjectsStoreFactory),
        TAGS(LocalTagStoreFactory),
    }

    private val tables = HashMap<StorageType, Table>()

    fun get(type: StorageType): Table = synchronized(tables) { tables.getOrPut(type) { type.creator(this) } }

    override fun onCreate() {
        for (type in StorageType.values()) {
            get(type).createTable()
        }
    }

    /** The user's data stays as it is across versions. */
    override fun accepts(oldVersion: Int, newVersion: Int): Boolean = true

    override fun analytics() = get(StorageType.ANALYTICS) as AnalyticsTable
    override fun bookmarks() = get(StorageType.BOOKMARKS) as BookmarksTable
    override fun cart() = get(StorageType.CART) as CartTable
    override fun configurations() = get(StorageType.CONFIGURATIONS) as FurnitureConfigurationTable
    override fun environments() = get(StorageType.ENVIRONMENTS) as CaptureSqlStore
    override fun preferences() = get(StorageType.PREFERENCES) as PreferencesTable
    override fun projects() = get(StorageType.PROJECTS) as ProjectTable
    override fun tags() = get(StorageType.TAGS) as LocalTagSqlStore
}
