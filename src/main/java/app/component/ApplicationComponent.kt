package app.component

import app.database.DatabaseHolder
import app.localdb.LocalDatabase
import app.persistence.PropertyStore
import app.persistence.TagStore
import app.query.IdSetQueries

/**
 * The app-wide entry to the local databases: the queries of the downloaded catalog cache and the
 * stores of the user's own data. Reads DatabaseHolder.instance, which must be set first.
 */
class ApplicationComponent(private val database: LocalDatabase) {

    val productTypeQueries: IdSetQueries
        get() = database.getCache().productTypes()

    val shadeTypeQueries: IdSetQueries
        get() = database.getCache().shadeTypes()

    fun getTagStore(): TagStore = database.getStorage().tagStorage()

    fun getPropertyStore(): PropertyStore = database.getStorage().preferencesStorage()

    /** Runs the block in one transaction of the user's database. */
    fun execute(block: () -> Unit) = database.getStorage().runInTransaction(block)

    companion object {
        @JvmStatic
        fun getInstance(): ApplicationComponent = ApplicationComponent(DatabaseHolder.instance!!)
    }
}
