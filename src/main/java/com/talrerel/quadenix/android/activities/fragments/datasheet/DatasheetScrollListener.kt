package com.talrerel.quadenix.android.activities.fragments.datasheet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * This class forwards the vertical scroll offset to the [DatasheetFragment]'s view holder,
 * or [Int.MIN_VALUE] when the first item is fully visible.
 */
class DatasheetScrollListener(
    private val fragment: DatasheetFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Starts as the vertical scroll delta, e.g. 12 after scrolling 12 pixels down.
        var rowOffset = dy
        fragment.onRecycler { c ->
            (recyclerView.layoutManager as LinearLayoutManager).apply {
                // While row 0 is fully visible, Int.MIN_VALUE replaces dy. The cast throws for
                // layout managers that are not LinearLayoutManager.
                if (findFirstCompletelyVisibleItemPosition() == 0) {
                    rowOffset = Int.MIN_VALUE
                }
                c.offsetPhoto(rowOffset)
            }
        }
    }
}
