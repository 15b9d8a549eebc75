/*
 * Decides whether a cart button placement is shown: never when the current data layer hides the
 * cart, otherwise from two boolean resources compared with inRoot and inMore.
 */
package app.configurator.menu2

import android.content.res.Resources
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.android.acova.R

class CartVisibilityPredicate(val inRoot: Boolean, val inMore: Boolean) : Function1<Resources, Boolean> {
    override fun invoke(res: Resources): Boolean {
        if (false == DataLayerRegistry.current().showCart()) {
            return false
        }
        val cartInRoot = ButtonLayoutAnimator.readBool(res, R.bool.configurator_menu_cart_in_root)
        val cartInMore = ButtonLayoutAnimator.readBool(res, R.bool.configurator_menu_cart_in_more)
        if (!this.inRoot) {
            return cartInRoot
        }
        // With inRoot set, true only when the cart is not in root and the in-more resource matches
        // inMore; e.g. inMore false with both resources false gives true.
        return false == cartInRoot && (if (this.inMore) cartInMore else !cartInMore)
    }
}
