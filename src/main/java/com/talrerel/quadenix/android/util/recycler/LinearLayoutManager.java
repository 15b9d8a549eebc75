/*
 * Non-reversed linear layout manager that scrolls back to the first position whenever items are
 * inserted at position 0.
 */
package com.talrerel.quadenix.android.util.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManager
extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public final void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);
        // Inserts at any later position leave the current scroll position unchanged.
        if (positionStart == 0) {
            this.scrollToPosition(0);
        }
    }
}
