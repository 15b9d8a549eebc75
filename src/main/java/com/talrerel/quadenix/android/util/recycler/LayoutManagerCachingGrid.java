/*
 * Horizontal single-span grid that lays out extra space beyond its visible area.
 */
package com.talrerel.quadenix.android.util.recycler;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutManagerCachingGrid
extends GridLayoutManager {
    protected LayoutManagerCachingGrid() {
        super(null, 0);
    }

    @Override
    public final int getExtraLayoutSpace(RecyclerView.State state) {
        // Orientation 0 is horizontal, so width counts: a grid 400 px wide gets 1200 px extra.
        int extent = this.getOrientation() != 0 ? this.getHeight() : this.getWidth();
        return extent * 3;
    }
}
