/*
 * Base for RecyclerView decorations that skip some items by layout. Each getItemOffsets or onDraw
 * pass reads the parent's adapter into the adapter field, and shouldDecorate then uses that
 * adapter to find the item at a position.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sections.SearchItemAdapterItem;

import java.util.HashSet;

public abstract class AdapterItemDecoration extends RecyclerView.ItemDecoration {
    public SectionedAdapter adapter;
    /**
     * Boxed layout resource ids compared with item.getLayoutRes(); while the set is empty, every
     * non-null item is decorated.
     */
    public final HashSet excludedLayouts = new HashSet();

    public AdapterItemDecoration() {
        super();
    }

    /**
     * Returns false until a pass has stored an adapter, and also for a position whose item is
     * null.
     */
    public final boolean shouldDecorate(int position) {
        if (adapter == null) {
            return false;
        }
        SearchItemAdapterItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        return !excludedLayouts.contains(Integer.valueOf(item.getLayoutRes()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast expects the attached adapter to be a SectionedAdapter; any other adapter type
        // throws ClassCastException here.
        adapter = (SectionedAdapter) parent.getAdapter();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        adapter = (SectionedAdapter) parent.getAdapter();
    }
}
