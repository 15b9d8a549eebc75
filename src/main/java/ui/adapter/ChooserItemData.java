package ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of an ExpandableAdapter item: it hands the item's clicks and long clicks to the
 * adapter's listeners and shows the item's selection as the activated state of its view.
 */
public class ChooserItemData extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    public final ExpandableAdapter adapter;

    /**
     * True for the holder the sticky header helper draws over the list.
     */
    public final boolean stickyHeader;

    public ChooserItemData(@NonNull View view, ExpandableAdapter adapter)
    {
        this(view, adapter, false);
    }

    public ChooserItemData(@NonNull View view, ExpandableAdapter adapter, boolean stickyHeader)
    {
        super(view);
        this.adapter = adapter;
        this.stickyHeader = stickyHeader;
        // Without listeners the view keeps its own click handling.
        if (adapter != null && adapter.itemClickListener != null)
        {
            itemView.setOnClickListener(this);
        }
        if (adapter != null && adapter.itemLongClickListener != null)
        {
            itemView.setOnLongClickListener(this);
        }
    }

    public final View getItemView()
    {
        return itemView;
    }

    /**
     * The position in the adapter, or NO_POSITION while the holder is not bound.
     */
    public final int adapterPosition()
    {
        return getBindingAdapterPosition();
    }

    /**
     * A click on a disabled item does nothing; when the listener accepts the click, the view
     * shows the item's new selection state.
     */
    @Override
    public void onClick(View view)
    {
        int position = adapterPosition();
        if (position == RecyclerView.NO_POSITION || !adapter.isEnabled(position) || adapter.itemClickListener == null)
        {
            return;
        }
        if (adapter.itemClickListener.onItemClick(position))
        {
            onSelectionChanged();
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        int position = adapterPosition();
        if (position == RecyclerView.NO_POSITION || adapter.itemLongClickListener == null)
        {
            return false;
        }
        adapter.itemLongClickListener.onItemLongClick(position);
        onSelectionChanged();
        return true;
    }

    /**
     * Shows the selection of the bound item as the view's activated state.
     */
    public void onSelectionChanged()
    {
        int position = adapterPosition();
        if (position != RecyclerView.NO_POSITION && adapter.isSelectable(position))
        {
            boolean selected = adapter.isSelected(position);
            if (itemView.isActivated() != selected)
            {
                itemView.setActivated(selected);
            }
        }
    }
}
