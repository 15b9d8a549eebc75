/*
 * Vertical linear layout that lays out four times its visible extent as extra space.
 */
package com.talrerel.quadenix.android.util.recycler;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerCachingLinear
extends LinearLayoutManager {
    public LayoutManagerCachingLinear(Context context) {
        super(context, 1);
    }

    @Override
    public final int getExtraLayoutSpace(RecyclerView.State state) {
        // Orientation 1 is vertical, so height counts: a layout 500 px tall gets 2000 px extra.
        int extent = this.getOrientation() != 0 ? this.getHeight() : this.getWidth();
        return extent * 4;
    }
}
