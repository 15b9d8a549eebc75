/*
 * Classifies a download error with false and -1, then passes the second part of the result to the
 * service unless the action is SILENCE.
 */
package com.talrerel.quadenix.android.services

import app.configurator.RetryHandler

internal class CacheErrorHandler(
    private val service: CacheService,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        RetryHandler.ErrorClassifier.classify(error, false, -1).let {
            if (it.first == RetryHandler.ErrorAction.SILENCE) {
                return@let
            }
            service.handleDownloadError(it.second!!)
        }
    }
}
