/*
 * Defers inserting downloaded rows into the cache until the returned Completable is subscribed.
 */
package app.dbcache

import data.sync.TableRows
import io.reactivex.rxjava3.core.Completable

class CacheDownloader(
    private val cache: CacheDatabase,
    private val api: CacheApi
) : (List<TableRows>) -> Completable {
    override fun invoke(rows: List<TableRows>): Completable {
        return Completable.fromRunnable { cache.insert(rows, api) }
    }
}
