/*
 * When invoked, subscribes to the given Completable with its results delivered on the Android main
 * thread. Completion goes to a PresenterRunnable built from the CartController. An error is
 * reported silently through ErrorReport's writer, and the resulting dialog is handed to the
 * controller's activity.
 */
package app.fragments

import diagnostics2.ErrorReport
import kotlin.jvm.internal.Lambda
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class CartSingleFactory(private val source: Completable, private val cartController: CartController) :
    () -> Disposable, Lambda<Disposable>(0) {
    override fun invoke(): Disposable {
        // The error handler uses activity!!, so it throws if the controller has lost its activity
        // by the time an error arrives.
        return source.observeOn(AndroidSchedulers.mainThread()).subscribe(
            PresenterRunnable(cartController, 1),
            ConsumerAdapter(
                { cartController.activity!!.handle(ErrorReport.writer.silentReport(it as Throwable?).dialog) },
                4
            )
        )
    }
}
