/*
 * Adds an equal gap on the enabled sides of each decorated item, and no offset to items with
 * excluded layouts. All four sides start enabled, and their flags are public fields that can be
 * switched off after construction.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends AdapterItemDecoration {
    public boolean bottom;
    public boolean left;
    public boolean right;
    /**
     * Offset in pixels, applied unchanged to each enabled side; for example, 8 with only left and
     * right enabled gives 8 on each side and 0 above and below.
     */
    public final int spacing;
    public boolean top;

    public SpacingItemDecoration(int spacing) {
        super();
        this.top = true;
        this.bottom = true;
        this.left = true;
        this.right = true;
        new Paint(-1);
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The super call resets the offsets to zero and stores the adapter that shouldDecorate
        // needs, so it must run before the check.
        super.getItemOffsets(outRect, view, parent, state);
        if (shouldDecorate(parent.getChildAdapterPosition(view))) {
            if (this.left) {
                outRect.left = this.spacing;
            }

            if (this.right) {
                outRect.right = this.spacing;
            }

            if (this.top) {
                outRect.top = this.spacing;
            }

            if (this.bottom) {
                outRect.bottom = this.spacing;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }
}
