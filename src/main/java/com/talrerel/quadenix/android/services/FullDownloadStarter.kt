/*
 * Runs a pending full download when the flag is set and DocumentFormatter.flag is false. It
 * fetches a direct-mode API service, sends DownloadCompleteRequest and checks the response on the
 * io scheduler. In every other case it returns true at once.
 */
package com.talrerel.quadenix.android.services

import app.api.calls.ApiServiceProvider
import app.api.calls.DownloadCompleteRequest
import app.api.calls.ResponseChecker
import app.deeplink.DocumentFormatter
import app.settings.AppParameters
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal class FullDownloadStarter(
    private val service: CacheService,
) : (Boolean) -> Single<Boolean> {
    override fun invoke(fullDownload: Boolean): Single<Boolean> {
        return if (fullDownload && !DocumentFormatter.flag) {
            // Cleared before the request starts, so a later DownloadFlagChecker pass reads false
            // even if this download fails.
            AppParameters.setBooleanParameter(service, "FULL_DOWNLOAD", false)
            // Emits true once the download is done; errors are reported and then ignored.
            val download: Completable = Completable.fromSingle(
                ApiServiceProvider.getService(ApiServiceProvider.ConnectionMode.DIRECT)
                    .flatMap(DownloadCompleteRequest)
                    .map { ResponseChecker(it)!! },
            ).subscribeOn(Schedulers.io())
            download.onErrorComplete(ErrorReporter).toSingleDefault(true)
        } else {
            Single.just(true)
        }
    }
}
