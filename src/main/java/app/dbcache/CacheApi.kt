/*
 * Declares what one cache source provides: setup, Completable operations that fetch or prepare
 * data for an ApiMode given which cache types are in error, conversion of a ValueMap flow into
 * TableRows, its name, linked table pairs and file lookup by id.
 */
package app.dbcache

import app.dbcache.CacheDatabase.CacheType
import app.util.Pair2
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import data.sync.TableRows
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import java.io.File

interface CacheApi {
    fun create()
    fun fetchApi(
        mode: ApiMode,
        isForcedRefresh: Boolean,
        cachesInError: Map<CacheType, Boolean>
    ): Completable

    fun prepareApi(mode: ApiMode, cachesInError: Map<CacheType, Boolean>): Completable

    fun execute(apiCall: ApiCall, flow: Flowable<ValueMap>): Flowable<TableRows>

    val cacheName: String

    val linkedTables: List<Pair2<String, String>>

    fun getFilesByIds(ids: List<Long>): List<File>
}
