/*
 * Launches a watchdog that waits 6000 milliseconds and then, if no deep link has arrived, finishes
 * the deep-link flow with a null result and a timeout error.
 */
package com.talrerel.quadenix.android.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeepLinkTimeoutLauncher(private val manager: AppOpeningManager) : (CoroutineScope) -> Job {
    override fun invoke(coroutineScope: CoroutineScope): Job = coroutineScope.launch {
        try {
            delay(6000)
            if (!manager.deepLinkReceived) {
                manager.finishDeepLink(
                    null,
                    IllegalStateException("No deep link received before timeout.")
                )
            }
        } catch (throwable: Throwable) {
            // Cancelling the returned Job makes delay throw here, and that is printed rather than
            // rethrown.
            throwable.printStackTrace()
        }
    }
}
