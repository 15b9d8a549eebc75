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

    override fun analyticsStorage() = get(StorageType.ANALYTICS) as AnalyticsTable
    override fun preferencesStorage() = get(StorageType.PREFERENCES) as PreferencesTable
    override fun tagStorage() = get(StorageType.TAGS) as LocalTagSqlStore
    override fun runInTransaction(block: () -> Unit) = runLocked(block)
    override fun projectStorageAccess() = get(StorageType.PROJECTS) as ProjectTable
    override fun configuration() = get(StorageType.CONFIGURATIONS) as FurnitureConfigurationTable
    override fun objectStorageAccess() = get(StorageType.ENVIRONMENTS) as CaptureSqlStore
}
