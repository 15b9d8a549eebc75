/*
 * Forwards each question to whatever layout manager the RecyclerView holds at the moment of the
 * call, with a fresh type check each time. StaggeredGridLayoutManager reports one position per
 * span, so those are merged into a single value. Any other manager is cast to LinearLayoutManager,
 * which GridLayoutManager extends.
 */
package app.layout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wraps the RecyclerView's own layout manager (linear, grid or staggered) as a LayoutManagerHelper.
 */
public class LinearLayoutHelper implements LayoutManagerHelper {

    public final RecyclerView recyclerView;

    public LinearLayoutHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    @Override
    public int getOrientation() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }
        // Managers of other kinds, and a missing manager, are reported as vertical.
        return RecyclerView.VERTICAL;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The smallest of the spans' first positions
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            // Spans with no visible item report NO_POSITION and are skipped. For example, spans
            // [-1, 4, 2] give 2, and all -1 gives NO_POSITION.
            int first = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    @Override
    public int findLastVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // The largest of the spans' last positions
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // No skip is needed here, because NO_POSITION is -1, below every valid position. Spans
            // [5, -1, 7] give 7, and all -1 gives -1.
            int last = RecyclerView.NO_POSITION;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }
}
