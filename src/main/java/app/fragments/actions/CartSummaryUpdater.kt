package app.fragments.actions

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.CartFragment

class CartSummaryUpdater(private val fragment: CartFragment) :
	(CartFragment.CartViewHolder) -> Unit {
	override fun invoke(holder: CartFragment.CartViewHolder) {
		fragment.cartController?.let { controller ->
			val query: String? = controller.query
			// A null query makes the price views INVISIBLE, keeping their space, and clears the
			// listener.
			val visible = query != null
			holder.totalPrice.text = query
			val visibility = if (visible) View.VISIBLE else View.INVISIBLE
			// Set only when the query is visible and a hint exists.
			val hintClickListener =
				if (visible) controller.hint?.let { SearchHintClickListener(holder, it, fragment, 0) }
				else null
			holder.priceZone.value.setOnClickListener(hintClickListener)
			holder.totalPrice.visibility = visibility
			holder.indicativePrice.visibility = visibility
		}
	}
}
