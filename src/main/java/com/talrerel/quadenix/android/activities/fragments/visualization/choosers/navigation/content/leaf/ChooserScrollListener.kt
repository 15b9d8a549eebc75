/*
 * Forwards every scroll of the part list to its chooser fragment's updateScrollArrow, so the
 * scroll arrow can follow the list.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import androidx.recyclerview.widget.RecyclerView

class ChooserScrollListener(private val owner: ChooserItems_Base) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        owner.updateScrollArrow()
    }
}
