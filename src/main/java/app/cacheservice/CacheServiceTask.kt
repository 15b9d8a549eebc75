package app.cacheservice

import app.fragments.ActionTask
import com.talrerel.quadenix.android.services.CacheService

/**
 * Subscribes to the delayed cache task of [service] and passes its errors back to [service].
 */
class CacheServiceTask(
    private val service: CacheService,
    private val forceRefresh: Boolean,
    private val delayMillis: Long,
) : () -> Any {
    /**
     * Builds a new chain on each call. The delay and forceRefresh go to DelayedCacheTask, and
     * errors go to service.showError.
     */
    override fun invoke(): Any =
        ze.b_2
            .h(DelayedCacheTask(service, forceRefresh, delayMillis))
            .m(yf.a_2.a)
            .i(ye.b_2.d())
            .k(
                ActionTask(service),
                { service.showError(it, true) },
            )
}
