package app.fragments

import app.database.StorageHolder

class CartSubscriber(private val controller: CartController) : () -> Any {
  override fun invoke(): Any {
    // The cart is reloaded through the controller, and throwables go to ErrorLogger2, which only
    // reports them.
    return StorageHolder.accessor.cartTable().loadCartItems()
        .i(ye.b_2.d())
        .k(
            { controller.reload() },
            ErrorLogger2
        )
  }
}
