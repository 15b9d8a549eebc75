/*
 * Wraps a delayed cache job in a callable that starts the job off the main thread and returns a
 * handle for cancelling it.
 */
package app.cacheservice

import app.fragments.ActionTask
import com.talrerel.quadenix.android.services.CacheService
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

/**
 * Subscribes to the delayed cache task of [service] and passes its errors back to [service].
 */
class CacheServiceTask(
    private val service: CacheService,
    private val forceRefresh: Boolean,
    private val delayMillis: Long,
) : () -> Disposable {
    /**
     * The runnable runs on the IO scheduler, while the completion action and the error path run on
     * the main thread. An error reaches notifyError with true. Disposing the result stops these
     * callbacks from being delivered.
     */
    override fun invoke(): Disposable =
        Completable
            .fromRunnable(DelayedCacheTask(service, forceRefresh, delayMillis))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ActionTask(service, 5),
                { service.notifyError(it, true) },
            )
}
