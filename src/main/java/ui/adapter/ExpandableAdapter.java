package ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.expandable.ExpandableHelper;
import sections.ExpandableItem;
import sections.HeaderItem;
import sections.SearchItemAdapterItem;
import sections.SectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Adapter of SearchItemAdapterItem items: each item names its layout (the view type), creates and
 * binds its own view holder. Expandable items show their children below them while expanded, a
 * new list is applied through the update handler with a diff, and the sticky header helper can
 * keep the current section's header over the list.
 *
 * @param <T> the items
 */
public class ExpandableAdapter<T extends SearchItemAdapterItem> extends SelectableAdapter
{
    /**
     * Message of updateHandler whose obj is the new list of items.
     */
    public static final int UPDATE = 1;

    /**
     * The shown items: the list's items with the children of the expanded ones after them.
     */
    public List<T> shownItems;

    /**
     * One item for each view type (its layout), which creates the view holders of that type.
     */
    public final HashMap<Integer, T> typeInstances = new HashMap<>();

    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public OnUpdateListener updateListener;
    public ExpandableHelper.Callbacks stickyHeaderListener;

    /**
     * When true (showAllHeaders), each section's header is shown above its items.
     */
    public boolean headersShown = false;

    /**
     * The layout that holds the sticky header, or null to have the helper make one.
     */
    public ViewGroup container;

    public ExpandableHelper expandableHelper;

    public LayoutInflater viewInflater;

    /**
     * Applies the lists queued as UPDATE messages, on the main thread.
     */
    public final Handler updateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message message)
        {
            if (message.what == UPDATE)
            {
                updateItems((List<T>) message.obj);
                return true;
            }
            return false;
        }
    });

    public ExpandableAdapter(List<T> items)
    {
        super();
        shownItems = withChildren(items == null ? new ArrayList<T>() : items);
    }

    /**
     * Registers the object as each of the listeners it implements. An update listener is told the
     * current item count at once.
     */
    public ExpandableAdapter<T> addListener(Object listener)
    {
        if (listener instanceof OnItemClickListener)
        {
            itemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener)
        {
            itemLongClickListener = (OnItemLongClickListener) listener;
        }
        if (listener instanceof ExpandableHelper.Callbacks)
        {
            stickyHeaderListener = (ExpandableHelper.Callbacks) listener;
        }
        if (listener instanceof OnUpdateListener)
        {
            updateListener = (OnUpdateListener) listener;
            updateListener.onUpdate(getItemCount());
        }
        return this;
    }

    /**
     * The items with the children of each expanded item after it (recursively).
     */
    public final List<T> withChildren(List<T> items)
    {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items)
        {
            list.add(item);
            if (item instanceof ExpandableItem && ((ExpandableItem) item).isExpanded())
            {
                List<T> children = ((ExpandableItem) item).getChildren();
                if (children != null)
                {
                    list.addAll(withChildren(children));
                }
            }
        }
        return list;
    }

    /**
     * The items with the header of each section before the section's first item, when headers
     * are shown and the list does not hold that header already.
     */
    public final List<T> withHeaders(List<T> items)
    {
        if (!headersShown)
        {
            return items;
        }
        ArrayList<T> list = new ArrayList<>();
        for (T item : items)
        {
            if (item instanceof SectionItem)
            {
                HeaderItem header = ((SectionItem) item).getHeader();
                if (header != null && !list.contains(header) && !items.contains(header))
                {
                    header.setHidden(false);
                    list.add((T) header);
                }
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Shows the header of each section above its items, in this list and the next ones.
     */
    public ExpandableAdapter<T> showAllHeaders()
    {
        headersShown = true;
        List<T> items = withHeaders(shownItems);
        if (items.size() != shownItems.size())
        {
            shownItems = items;
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Shows the new list: the rows that changed are notified through a diff, then the update
     * listener is told the new count. The selection is cleared first, since its positions belong
     * to the old list.
     */
    public void updateItems(List<T> items)
    {
        final List<T> oldItems = shownItems;
        final List<T> newItems = withHeaders(withChildren(items == null ? new ArrayList<T>() : items));
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback()
        {
            @Override
            public int getOldListSize()
            {
                return oldItems.size();
            }

            @Override
            public int getNewListSize()
            {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
            {
                return Objects.equals(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
            {
                // An equal item of another instance may show other content, so it is bound again.
                return oldItems.get(oldItemPosition) == newItems.get(newItemPosition);
            }
        });
        // The old positions are deselected (and their views told) before the list changes.
        clearSelection();
        shownItems = newItems;
        diff.dispatchUpdatesTo(this);
        if (updateListener != null)
        {
            updateListener.onUpdate(getItemCount());
        }
    }

    @Override
    public int getItemCount()
    {
        return shownItems.size();
    }

    /**
     * The item at the position, or null outside the list.
     */
    public T getItem(int position)
    {
        if (position < 0 || position >= shownItems.size())
        {
            return null;
        }
        return shownItems.get(position);
    }

    /**
     * The position of the item in the shown list, or -1.
     */
    public final int positionOf(SearchItemAdapterItem item)
    {
        return item == null ? -1 : shownItems.indexOf(item);
    }

    /**
     * Stable ids come from the items' hash codes.
     */
    @Override
    public long getItemId(int position)
    {
        T item = getItem(position);
        return item == null ? RecyclerView.NO_ID : item.hashCode();
    }

    @Override
    public int getItemViewType(int position)
    {
        T item = getItem(position);
        int layoutRes = item.getLayoutRes();
        // The first item of each type creates that type's holders.
        if (!typeInstances.containsKey(layoutRes))
        {
            typeInstances.put(layoutRes, item);
        }
        return layoutRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        T item = typeInstances.get(viewType);
        if (item == null)
        {
            throw new IllegalStateException("No item of view type " + viewType);
        }
        if (viewInflater == null)
        {
            viewInflater = LayoutInflater.from(parent.getContext());
        }
        View view = viewInflater.inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads)
    {
        // Shows the selection first, then the item binds its content.
        super.onBindViewHolder(holder, position, payloads);
        T item = getItem(position);
        if (item != null)
        {
            item.bindViewHolder(this, holder, position, payloads);
        }
    }

    public final boolean isEnabled(int position)
    {
        T item = getItem(position);
        return item != null && item.isEnabled();
    }

    @Override
    public boolean isSelectable(int position)
    {
        T item = getItem(position);
        return item != null && item.isSelectable();
    }

    public final boolean isExpanded(int position)
    {
        T item = getItem(position);
        return item instanceof ExpandableItem && ((ExpandableItem) item).isExpanded();
    }

    /**
     * Shows the children of the expandable item at the position below it.
     *
     * @return the number of rows added
     */
    public int expand(int position)
    {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem) || ((ExpandableItem) item).isExpanded())
        {
            return 0;
        }
        ExpandableItem expandable = (ExpandableItem) item;
        expandable.setExpanded(true);
        List<T> children = expandable.getChildren() == null ? new ArrayList<T>() : withChildren(expandable.getChildren());
        shownItems.addAll(position + 1, children);
        // Selected rows after the inserted ones move down with their items.
        List<Integer> selected = getSelectedPositions();
        selectedPositions.clear();
        for (int selectedPosition : selected)
        {
            selectedPositions.add(selectedPosition > position ? selectedPosition + children.size() : selectedPosition);
        }
        notifyItemRangeInserted(position + 1, children.size());
        notifyItemChanged(position, UpdatePayload.EXPANDED);
        return children.size();
    }

    /**
     * Hides the children of the expanded item at the position, with their own shown children.
     *
     * @return the number of rows removed
     */
    public int collapse(int position)
    {
        T item = getItem(position);
        if (!(item instanceof ExpandableItem) || !((ExpandableItem) item).isExpanded())
        {
            return 0;
        }
        ExpandableItem expandable = (ExpandableItem) item;
        int count = expandable.getChildren() == null ? 0 : withChildren(expandable.getChildren()).size();
        expandable.setExpanded(false);
        for (int i = 0; i < count; i++)
        {
            shownItems.remove(position + 1);
        }
        // Selected rows after the removed ones move up with their items.
        List<Integer> selected = getSelectedPositions();
        selectedPositions.clear();
        for (int selectedPosition : selected)
        {
            if (selectedPosition <= position)
            {
                selectedPositions.add(selectedPosition);
            }
            else if (selectedPosition > position + count)
            {
                selectedPositions.add(selectedPosition - count);
            }
        }
        notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position, UpdatePayload.COLLAPSED);
        return count;
    }

    /**
     * The header of the section the item belongs to: itself for a header, else its header.
     */
    public final HeaderItem getHeaderOf(SearchItemAdapterItem item)
    {
        if (item instanceof HeaderItem)
        {
            return (HeaderItem) item;
        }
        if (item instanceof SectionItem)
        {
            return ((SectionItem) item).getHeader();
        }
        return null;
    }

    public final ExpandableHelper getExpandableHelper()
    {
        return expandableHelper;
    }

    public final void setExpandableHelper(ExpandableHelper expandableHelper)
    {
        this.expandableHelper = expandableHelper;
    }

    /**
     * The listener told when the sticky header changes, if one was added.
     */
    public final ExpandableHelper.Callbacks createHelperCallbacks()
    {
        return stickyHeaderListener;
    }

    /**
     * True while sticky headers are shown, so that they can be removed.
     */
    public final boolean canUnload()
    {
        return expandableHelper != null;
    }

    /**
     * Told of a click on an item; returns true when the click changed the item's selection.
     */
    public interface OnItemClickListener
    {
        boolean onItemClick(int position);
    }

    public interface OnItemLongClickListener
    {
        void onItemLongClick(int position);
    }

    /**
     * Told the item count after each update of the list.
     */
    public interface OnUpdateListener
    {
        void onUpdate(int count);
    }
}
