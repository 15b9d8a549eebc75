package app.expandable;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import sections.HeaderItem;
import sections.SearchItemAdapterItem;
import ui.adapter.ExpandableAdapter;

/**
 * Keeps the header of the first visible item's section drawn over the top of the list (the
 * sticky header), bound again as the list scrolls into another section; the next section's header
 * pushes it up as it arrives.
 */
public class ExpandableHelper extends RecyclerView.OnScrollListener
{
    /**
     * Told when another header becomes the sticky one (NO_POSITION when there is none).
     */
    public interface Callbacks
    {
        void onStickyHeaderChange(int newPosition, int oldPosition);
    }

    public final ExpandableAdapter adapter;

    /**
     * The layout the sticky header is shown in; made over the list when none is given.
     */
    public ViewGroup container;

    public final Callbacks callbacks;

    public RecyclerView recyclerView;

    public RecyclerView.ViewHolder stickyHolder;

    public int stickyPosition = RecyclerView.NO_POSITION;

    public ExpandableHelper(ExpandableAdapter adapter, ViewGroup container, Callbacks callbacks)
    {
        this.adapter = adapter;
        this.container = container;
        this.callbacks = callbacks;
    }

    public final void attachTo(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(this);
        if (container == null && recyclerView.getParent() instanceof ViewGroup)
        {
            // A layout of the list's parent, drawn after the list and so over it
            FrameLayout layout = new FrameLayout(recyclerView.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewGroup) recyclerView.getParent()).addView(layout);
            container = layout;
        }
        update();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        update();
    }

    /**
     * Shows the header of the first visible item's section, and moves it up by the part of it that
     * the next header already covers.
     */
    public final void update()
    {
        if (recyclerView == null || recyclerView.getChildCount() == 0)
        {
            return;
        }
        int firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        HeaderItem header = adapter.getHeaderOf(adapter.getItem(firstPosition));
        int headerPosition = header == null ? RecyclerView.NO_POSITION : adapter.positionOf(header);
        if (headerPosition != stickyPosition)
        {
            show(headerPosition);
        }
        if (stickyHolder != null)
        {
            float translation = 0;
            for (int i = 1; i < recyclerView.getChildCount(); i++)
            {
                android.view.View child = recyclerView.getChildAt(i);
                SearchItemAdapterItem item = adapter.getItem(recyclerView.getChildAdapterPosition(child));
                if (item instanceof HeaderItem && item != header)
                {
                    translation = Math.min(0, child.getTop() - stickyHolder.itemView.getHeight());
                    break;
                }
            }
            stickyHolder.itemView.setTranslationY(translation);
        }
    }

    public final void show(int headerPosition)
    {
        int oldPosition = stickyPosition;
        removeHeaderView();
        stickyPosition = headerPosition;
        if (headerPosition != RecyclerView.NO_POSITION && container != null)
        {
            int viewType = adapter.getItemViewType(headerPosition);
            stickyHolder = adapter.onCreateViewHolder(recyclerView, viewType);
            adapter.onBindViewHolder(stickyHolder, headerPosition);
            container.addView(stickyHolder.itemView);
        }
        if (callbacks != null)
        {
            callbacks.onStickyHeaderChange(headerPosition, oldPosition);
        }
    }

    private void removeHeaderView()
    {
        if (stickyHolder != null && container != null)
        {
            container.removeView(stickyHolder.itemView);
        }
        stickyHolder = null;
    }

    /**
     * Removes the sticky header; the list shows none until the next update.
     */
    public final void clear()
    {
        removeHeaderView();
        stickyPosition = RecyclerView.NO_POSITION;
    }
}
