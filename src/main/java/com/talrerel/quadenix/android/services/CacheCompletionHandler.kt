/*
 * Tells the service a download finished only when the callback reports success; false is ignored.
 */
package com.talrerel.quadenix.android.services

internal class CacheCompletionHandler(
    private val service: CacheService,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            service.onDownloadFinished()
        }
    }
}
