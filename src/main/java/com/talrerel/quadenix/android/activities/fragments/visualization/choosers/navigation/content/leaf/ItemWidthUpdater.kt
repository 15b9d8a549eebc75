/*
 * Sizes part items to fill the list. When run, it takes the RecyclerView's width minus padding and
 * margins, shares it between the columns after spacing, stores the result as the adapter's
 * itemSize and rebinds all items.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import android.view.ViewGroup
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import app.chooser2.PartChooserAdapter

class ItemWidthUpdater(
    private val view: Chooser_Base.ChooserViewHolder,
    private val spacing: Int,
    private val columns: Int,
    private val controller: PartChooserAdapter
) : () -> Unit {
    override fun invoke() {
        view.run {
            val width = recyclerView().width - recyclerView().paddingLeft -
                    recyclerView().paddingRight -
                    (recyclerView().layoutParams as ViewGroup.MarginLayoutParams).leftMargin -
                    (recyclerView().layoutParams as ViewGroup.MarginLayoutParams).rightMargin
            // Spacing is counted once per gap, including both edges, and integer division drops
            // the remainder: width 1000, spacing 10 and 3 columns give (1000 - 40) / 3 = 320.
            controller.itemSize = (width - spacing * (columns + 1)) / columns
            controller.notifyAllChanged()
        }
    }
}
