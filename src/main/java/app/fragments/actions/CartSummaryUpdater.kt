/*
 * Refreshes the cart's price area on a holder from the fragment's cart controller, and does
 * nothing when there is no controller. A non-null query becomes the total text and shows both
 * price views. A hint, when there is one, makes the price zone open it in a dialog.
 */
package app.fragments.actions

import android.view.View
import app.deeplink.getFragmentString
import app.dialog.SimpleMessageDialog
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.CartFragment

class CartSummaryUpdater(private val fragment: CartFragment) :
	(CartFragment.CartViewHolder) -> Unit {
	override fun invoke(holder: CartFragment.CartViewHolder) {
		fragment.cartController?.let { controller ->
			val query: String? = controller.query
			// A null query hides the price and also turns off the hint listener below.
			val visible = query != null
			holder.totalPrice.text = query
			// INVISIBLE hides the views but keeps their layout space, so the row does not change
			// size.
			val visibility = if (visible) View.VISIBLE else View.INVISIBLE
			val hintClickListener =
				if (visible) controller.hint?.let { hint ->
					// The price details open in a message dialog.
					View.OnClickListener {
						SimpleMessageDialog.create(
							fragment.getFragmentString(R.string.price), hint, fragment.getFragmentString(android.R.string.ok)
						).show(fragment.parentFragmentManager, "CartPriceDetails")
					}
				}
				else null
			// Passing null removes any listener set by an earlier update, so a hidden or hint-less
			// price does nothing when tapped.
			holder.priceZone.setOnClickListener(hintClickListener)
			holder.totalPrice.visibility = visibility
			holder.indicativePrice.visibility = visibility
		}
	}
}
