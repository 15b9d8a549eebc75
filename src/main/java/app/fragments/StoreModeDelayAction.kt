/*
 * Starts a 500 ms timer that then runs ActionTask with the settings controller and argument 2. It
 * returns the subscription's Disposable so the caller can cancel it before the timer fires. Errors
 * go to RxJava's missing-error handler.
 */
package app.fragments

import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.functions.Functions

internal class StoreModeDelayAction(
    val fragment: SettingsController
) : () -> Disposable {

    override fun invoke(): Disposable {
        val unit = TimeUnit.MILLISECONDS
        return Completable.timer(500L, unit)
            .subscribe(
                ActionTask(fragment, 2),
                Functions.ON_ERROR_MISSING
            )
    }
}
