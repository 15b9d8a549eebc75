package app.layout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the adapters ask of a RecyclerView's layout manager, whatever its kind.
 */
public interface LayoutManagerHelper {

    RecyclerView.LayoutManager getLayoutManager();

    int getOrientation();

    int findFirstVisibleItemPosition();

    int findLastVisibleItemPosition();
}
