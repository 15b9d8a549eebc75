package api.cache

import app.configurator2.AppController
import app.database.DatabaseHolder
import app.dbcache.CacheDatabase
import app.dbcache.CacheDownloader
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Date
import data.sync.RefreshDateQuery
import data.sync.TableRows
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.coroutineScope

/**
 * The endpoints of the backend, their calls (one [EndpointCalls] each) and the order in which the
 * cache downloads them; feeds each endpoint's answers to its table.
 */
class ApiManager private constructor(context: ApiManagerContext) {

    val apiMode: ApiMode = context.apiMode

    private val cachedJson: Boolean = context.cachedJson

    private val configs = LinkedHashMap<APIEndpoint, EndpointCalls>()

    /**
     * Download order: the cached JSON list first when it is used, then the version, then the
     * tables, languages and catalogs before the rows that point at them.
     */
    private val requiredEndpoints: List<APIEndpoint> = buildList {
        if (cachedJson) add(APIEndpoint.JSONS)
        add(APIEndpoint.VERSION)
        addAll(FIRST_TABLES)
        CacheDatabase.CacheType.values()
            .map { it.endpoint }
            .filter { it !in this }
            .forEach { add(it) }
    }

    private fun config(endpoint: APIEndpoint): EndpointCalls = synchronized(configs) {
        configs.getOrPut(endpoint) {
            EndpointCalls(endpoint, cachedJson).also { calls ->
                // A direct endpoint counts its TALREREL type; cached JSON calls are added from
                // the JSONS answer.
                if (!(cachedJson && endpoint.isCachedJsonCompatible)) {
                    calls.buildDirectCall()?.let { calls.addCall(it, false) }
                }
            }
        }
    }

    /** Adds the cached JSON files that the JSONS answer lists to their endpoints. */
    private fun addCachedJsonCall(row: ValueMap) {
        val endpoint = APIEndpoint.values().firstOrNull { it.apiName == row.getNonBlankString("endpoint") }
            ?: return
        val url = row.getNonBlankString("url") ?: return
        config(endpoint).addCall(
            ApiCall(ApiType.TALREREL, ApiCallMode.GET, url, row.getLongOrNull("size"), null, null, null),
            true
        )
    }

    private fun dropCachedJsonCalls() = synchronized(configs) {
        configs.keys.removeAll { it.isCachedJsonCompatible }
    }

    class ApiManagerContext(val apiMode: ApiMode, val cachedJson: Boolean) {
        companion object {
            fun createDefault(): ApiManagerContext = ApiManagerContext(
                AppController.settings.getApiMode(),
                Model.controller().isCachedJsonEnabled
            )
        }
    }

    companion object {
        /**
         * Languages, companies and catalogs come before every row that names them; the user's
         * language and the catalogs' languages before the catalogs translated by them.
         */
        private val FIRST_TABLES = listOf(
            APIEndpoint.USER_INFOS,
            APIEndpoint.LANGS,
            APIEndpoint.COMPANIES,
            APIEndpoint.CATALOG_LANG_LINKS,
            APIEndpoint.CATALOGS
        )

        private var instance: ApiManager? = null

        fun getInstance(): ApiManager = instance ?: refresh(ApiManagerContext.createDefault())

        /** Rebuilds the endpoints' calls for the given mode. */
        fun refresh(context: ApiManagerContext): ApiManager = ApiManager(context).also { instance = it }

        fun endpoints(): List<APIEndpoint> = getInstance().requiredEndpoints

        fun getRequiredEndpoints(): List<APIEndpoint> = getInstance().requiredEndpoints

        fun getEndpointConfig(endpoint: APIEndpoint): EndpointCalls = getInstance().config(endpoint)

        fun endpointFor(endpoint: APIEndpoint): EndpointCalls = getEndpointConfig(endpoint)

        /** The cache table type of each table endpoint. */
        fun getEndpointTypes(): Map<APIEndpoint, CacheDatabase.CacheType> =
            CacheDatabase.CacheType.values().associateBy { it.endpoint }

        /**
         * Stores the rows of one call in the endpoint's table and answers the progress once they
         * are written. A call that is not a diff empties the table before the endpoint's first
         * call; the last call also stores the refresh date.
         */
        fun onApiData(
            endpoint: APIEndpoint,
            call: ApiCall,
            data: Flowable<ValueMap>,
            dates: Flowable<Date>,
            error: Boolean,
            first: Boolean,
            last: Boolean
        ): Single<Int> {
            val progress = Single.fromCallable { ApiCallTask(endpoint, call).get() as Int }
            if (endpoint == APIEndpoint.JSONS) {
                // A new answer (an update) replaces the cached JSON calls of the earlier one.
                val reset = Completable.fromRunnable { if (first) getInstance().dropCachedJsonCalls() }
                return reset.andThen(data.doOnNext { getInstance().addCachedJsonCall(it) }.ignoreElements()).andThen(progress)
            }
            val type = getEndpointTypes()[endpoint]
                ?: return data.ignoreElements().andThen(progress)
            val cache = DatabaseHolder.cache
            val table = cache.getCache(type)
            val reset = if (first && !getEndpointConfig(endpoint).isDiffNeeded()) {
                Completable.fromRunnable { table.clearTable() }
            } else {
                Completable.complete()
            }
            var rows: Flowable<TableRows> = table.execute(call, data)
            if (last) {
                rows = rows.concatWith(dates.take(1).compose(RefreshDateQuery(table.cacheName)))
            }
            val insert = rows.buffer(table.batchSize).concatMapCompletable { CacheDownloader(cache, table)(it) }
            return reset.andThen(insert).andThen(progress)
        }

        suspend fun postProcessDatabase(): Int = coroutineScope { this.postProcessDatabase() }
    }
}
