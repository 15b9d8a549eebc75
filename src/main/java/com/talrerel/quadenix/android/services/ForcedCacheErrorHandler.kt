/*
 * Works like CacheErrorHandler but passes true to the classifier. A SILENCE action drops the
 * error; otherwise the service receives the second value of the result.
 */
package com.talrerel.quadenix.android.services

import app.configurator.RetryHandler

internal class ForcedCacheErrorHandler(
    private val service: CacheService,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        RetryHandler.ErrorClassifier.classify(error, true, -1).let {
            if (it.first == RetryHandler.ErrorAction.SILENCE) {
                return@let
            }
            service.handleDownloadError(it.second!!)
        }
    }
}
