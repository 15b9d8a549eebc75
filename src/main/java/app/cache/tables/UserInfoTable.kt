/*
 * Caches the current user's info in the user_infos table, always under _id 1, so each response
 * rewrites the same single row. fetchApi defers CacheResetAction, which resets the stored cache
 * state and then releases each cache type according to resetAll and that type's flag. prepareApi
 * defers UserInfoRefreshAction. execute maps every response through the shared companion builder.
 * load reads the ten data columns back, with the value types listed in the same order as the
 * selected columns.
 */
package app.cache.tables

import app.accessories.UserInfoLoader
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.database.StorageHolder
import app.dbcache.CacheDatabase
import app.dbcache.CacheStateWriter
import app.query.ResultQueries
import app.util.Pair2
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import sync.UserInfoRefreshAction
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

internal class UserInfoTable(
    cacheManager: CacheDatabase,
    dataLayer: DataLayerRegistry.DataLayerType?,
) : AbstractCacheTable(cacheManager, dataLayer), ResultQueries {

    override val batchSize = 159
    override val label = TABLE

    /** Resets the stored cache state, then passes each cache type's flag from [states] to its cache. */
    class CacheResetAction(
        private val table: UserInfoTable,
        private val resetAll: Boolean,
        private val states: Map<CacheDatabase.CacheType, Boolean>,
    ) : () -> Unit {

        /**
         * The stored state is reset first, and only then is every CacheType value walked.
         */
        override fun invoke() {
            CacheStateWriter.reset(table.database)
            for (cache in CacheDatabase.CacheType.values()) {
                (StorageHolder.cache as CacheDatabase)
                    .getCache(cache).releaseIfNotKept(resetAll, states[cache] == true)
            }
        }
    }


    override fun fetchApi(
        mode: ApiMode,
        resetAll: Boolean,
        states: Map<CacheDatabase.CacheType, Boolean>,
    ): Completable {
        // Completable.fromAction only runs the reset on subscription, so calling fetchApi alone
        // changes nothing.
        return Completable.fromAction(CacheResetAction(this, resetAll, states)::invoke)
    }

    override fun prepareApi(
        mode: ApiMode,
        states: Map<CacheDatabase.CacheType, Boolean>,
    ): Completable {
        // Deferred in the same way as fetchApi, so the refresh runs only when the Completable is
        // subscribed.
        return Completable.fromAction(UserInfoRefreshAction::invoke)
    }

    override val cacheName: String get() = TABLE

    override val linkedTables: List<Pair2<String, String>> get() = emptyList()

    override fun create() {
        // d_s_coef holds the catalog's display_sales_coefficient flag.
        database.execute("CREATE TABLE user_infos (_id INTEGER PRIMARY KEY,server_id INTEGER,autolog_email TEXT,language TEXT,is_preview_mode BOOLEAN,external_server_url TEXT,external_server_login TEXT,external_server_password TEXT,store_code TEXT,site_code TEXT,d_s_coef BOOLEAN )")
    }

    override fun load(): Row {
        val help = QueryBuilder.createQuery(40)
        help.selectColumns(
            TABLE,
            false,
            "server_id",
            "autolog_email",
            "language",
            "is_preview_mode",
            "external_server_url",
            "external_server_login",
            "external_server_password",
            "store_code",
            "site_code",
            "d_s_coef"
        )
        help.from(TABLE)
        // The types follow the selected columns one to one: server_id is a LONG, the two BOOLEAN
        // slots are is_preview_mode and d_s_coef, and the rest are STRING.
        return database.query(help.toString(), RowReader.DataType.LONG, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.BOOLEAN, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.STRING, RowReader.DataType.BOOLEAN)
    }

    override fun execute(call: ApiCall, content: Flowable<ValueMap>): Flowable<TableRows> {
       // Every value map goes through the shared companion builder, which produces one row per
       // map.
       return content.map(builder)
    }

    override fun resetTable(dropTable: Boolean) {
        if (dropTable) {
            database.execute("DROP TABLE IF EXISTS $TABLE")
        } else {
           database.delete(TABLE,null)
        }
    }

    companion object {
        const val TABLE = "user_infos"

        const val VERSION = 0

        /**
         * Only the id comes from the nested "user" map. The autolog email, language code and
         * preview mode come from local app state, not from the response. Because _id is fixed at
         * 1, repeated responses all target the same row.
         */
        val builder: (ValueMap) -> TableRows = {map: ValueMap ->
            val builder = ValuesBuilder()
            val userMap = ValueMap(map.getMap("user"), false)
            builder.putLong("_id", 1L)
            builder.putLong("server_id", userMap.getLongOrNull("id"))
            builder.putString("autolog_email", UserInfoLoader.defaultAutolog())
            builder.putString("language", Model.instance().text(Strings.LANGUAGE_CODE))
            builder.putBoolean("is_preview_mode", Model.controller().isPreviewModeEnabled)
            val catalog = userMap.getMapList<Any?>("catalogs").firstOrNull()
            if (catalog != null) {
                val catalogMap = ValueMap(catalog, false)
                // Only the server URL is trimmed, so a value with surrounding spaces is stored
                // without them. Login, password and codes are stored as read.
                val extUrl = catalogMap.getNonBlankString("external_server_url")
                builder.putString(
                    "external_server_url",
                    extUrl?.trim()
                )
                builder.putString(
                    "external_server_login",
                    catalogMap.getNonBlankString("external_server_login")
                )
                builder.putString(
                    "external_server_password",
                    catalogMap.getNonBlankString("external_server_password")
                )
                builder.putString(
                    "store_code",
                    catalogMap.getNonBlankString("store_code")
                )
                builder.putString(
                    "site_code",
                    catalogMap.getNonBlankString("site_code")
                )
                // The long server key display_sales_coefficient is stored in the short d_s_coef
                // column.
                builder.putBoolean(
                    "d_s_coef",
                    catalogMap.getBoolean("display_sales_coefficient")
                )
            }
           TableRows(TABLE, listOf(builder))
        }
    }
}
