package sections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.ExpandableAdapter;

import java.util.List;

/**
 * An item of an ExpandableAdapter: it names its layout, creates the view holder for it and binds
 * itself to that holder.
 *
 * @param <VH> the view holder the item binds
 */
public interface SearchItemAdapterItem<VH extends RecyclerView.ViewHolder> {

    /**
     * A disabled item takes no clicks.
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * A hidden item is not shown by the adapter (headers stay hidden until the adapter shows them).
     */
    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isSelectable();

    void setSelectable(boolean selectable);

    boolean isDraggable();

    void setDraggable(boolean draggable);

    boolean isSwipeable();

    void setSwipeable(boolean swipeable);

    /**
     * The layout resource, which is also the item's view type.
     */
    int getLayoutRes();

    RecyclerView.ViewHolder createViewHolder(View view, ExpandableAdapter adapter);

    void bindViewHolder(ExpandableAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads);
}
