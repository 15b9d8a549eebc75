/*
 * Logs which endpoint was refreshed, then passes the progress value to the service's sync display
 * with false.
 */
package com.talrerel.quadenix.android.services

import android.util.Log
import api.cache.EndpointCalls

internal class CacheRefreshProgressHandler(
    private val source: EndpointCalls,
    private val service: CacheService,
) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        Log.d("CacheService", "Refreshed : " + source.apiName)
        service.showSyncProgress(false, progress)
    }
}
