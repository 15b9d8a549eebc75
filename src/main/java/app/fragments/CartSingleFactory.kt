package app.fragments

import diagnostics2.ErrorReport
import kotlin.jvm.internal.Lambda

class CartSingleFactory(private val source: ze.b_2, private val cartController: CartController) :
    () -> Any, Lambda<Any>(0) {
    override fun invoke(): Any {
        // The error handler reports silently and shows the dialog, so the activity must still be
        // attached when the error arrives.
        return source.i(ye.b_2.d()).k(
            PresenterRunnable(cartController, 1),
            ConsumerAdapter(
                { cartController.activity!!.showDialog((ErrorReport.writer.silentReport(it)).dialog) },
                4
            )
        )
    }
}
