/*
 * Smoothly scrolls the part list by the same amount horizontally and vertically, as an action run
 * against the chooser's view holder.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base

class ScrollByAction(private val amount: Int) : (Chooser_Base.ChooserViewHolder) -> Unit {
    override fun invoke(view: Chooser_Base.ChooserViewHolder) {
        view.recyclerView().smoothScrollBy(amount, amount)
    }

}
