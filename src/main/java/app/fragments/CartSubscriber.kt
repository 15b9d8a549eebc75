package app.fragments

import app.database.StorageHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class CartSubscriber(private val controller: CartController) : () -> Disposable {
  override fun invoke(): Disposable {
    // The cart is reloaded through the controller, and throwables go to ReportOnlyErrorLogger, which only
    // reports them.
    return StorageHolder.cartStorage.loadCartItems()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { controller.reload() },
            ReportOnlyErrorLogger
        )
  }
}
