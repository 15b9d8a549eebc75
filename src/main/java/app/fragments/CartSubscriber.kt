package app.fragments

import app.database.StorageHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class CartSubscriber(private val controller: CartController) : () -> Any {
  override fun invoke(): Any {
    // The cart is reloaded through the controller, and throwables go to ErrorLogger2, which only
    // reports them.
    return StorageHolder.accessor.cartTable().loadCartItems()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { controller.reload() },
            ErrorLogger2
        )
  }
}
