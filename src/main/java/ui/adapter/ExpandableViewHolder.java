package ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * View holder of an expandable item: a click expands the item, or collapses it when expanded.
 */
public class ExpandableViewHolder extends ChooserItemData
{
    public ExpandableViewHolder(@NonNull View view, ExpandableAdapter adapter)
    {
        this(view, adapter, false);
    }

    public ExpandableViewHolder(@NonNull View view, ExpandableAdapter adapter, boolean stickyHeader)
    {
        super(view, adapter, stickyHeader);
        // Expanding works on a click even when the adapter has no click listener.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int position = adapterPosition();
        if (position != androidx.recyclerview.widget.RecyclerView.NO_POSITION)
        {
            if (adapter.isExpanded(position))
            {
                adapter.collapse(position);
            }
            else if (!adapter.isSelected(position))
            {
                adapter.expand(position);
            }
        }
        super.onClick(view);
    }
}
