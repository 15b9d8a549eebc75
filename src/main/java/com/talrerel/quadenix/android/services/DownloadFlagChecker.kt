/*
 * After a successful step, reads the cached FULL_DOWNLOAD setting and lets FullDownloadStarter
 * decide whether to run a full download. A failed step returns false without reading the setting.
 */
package com.talrerel.quadenix.android.services

import app.settings.AppParameters
import io.reactivex.rxjava3.core.Single

/** Check if there is a pending full download. */
internal class DownloadFlagChecker(
    private val service: CacheService,
) : (Boolean) -> Single<Boolean> {
    override fun invoke(success: Boolean): Single<Boolean> {
        return if (success) {
            Single.just(AppParameters.getCachedBoolean(service, "FULL_DOWNLOAD"))
                .flatMap(FullDownloadStarter(service))
        } else {
            Single.just(false)
        }
    }
}
