/*
 * Base for storage tables: subclasses supply createTable and dropTable and use the
 * StorageManager's database, which must be non-null when used.
 */
package app.capture.storage

import app.database.DatabaseOperations

abstract class Table(val storage: StorageManager) {
    abstract fun createTable()
    abstract fun dropTable()

    fun database(): DatabaseOperations {
        return this.storage.database!!
    }

    val database: DatabaseOperations
        get() = database()

    fun runInTransaction(block: () -> Unit) = storage.runLocked(block)
}
