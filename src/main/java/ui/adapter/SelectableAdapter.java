package ui.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.LayoutManagerHelper;
import app.layout.LinearLayoutHelper;
import app.logger.Logger;
import app.logger.LoggerConfig;

import eu.davidea.fastscroller.FastScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class does manage selected positions.
 *
 * @see #getSelectedPositions()
 * @see #select(int)
 * @see #deselect(int)
 * @see #isSelected(int)
 */
public abstract class SelectableAdapter extends RecyclerView.Adapter implements FastScroller.AdapterInterface, FastScroller.OnScrollStateChangeListener
{
    /**
     * Current selection mode: in mode 1 a toggle clears the previous selection first.
     */
    public int selectionMode;

    /**
     * Set of recyclable ViewHolders currently bound to the RecyclerView.
     */
    public final HashSet activeHolders;

    /**
     * The set containing the positions of the selected items in the adapter.
     */
    public final Set<Integer> selectedPositions;

    /**
     * Fast scroller delegate.
     */
    public FastScroller.Delegate fastScroller;

    /**
     * The RecyclerView this adapter is attached to.
     */
    public RecyclerView recyclerView;

    /**
     * Debug Logger
     */
    public Logger logger;

    // Layout Helper
    public LayoutManagerHelper layoutManagerHelper;

    public boolean enabled = false;

    /**
     * Default constructor.
     */
    public SelectableAdapter()
    {
        // The tag is shared and static, so a tag already set elsewhere is kept.
        if (LoggerConfig.tag == null)
        {
            LoggerConfig.tag = "FlexibleAdapter";
        }
        this.logger = new Logger(LoggerConfig.tag, 0);
        // The TreeSet keeps positions ascending, which the range grouping in clearSelection relies
        // on. The synchronized wrapper guards single calls only.
        this.selectedPositions = Collections.synchronizedSet(new TreeSet<Integer>());
        this.activeHolders = new HashSet();
        this.selectionMode = 0;
        this.fastScroller = new FastScroller.Delegate();
    }

    /**
     * Clears the current selection and notifies each range of consecutive positions that changed.
     */
    public void clearSelection()
    {
        // Iterating a synchronized set needs its lock held for the whole loop.
        synchronized (this.selectedPositions)
        {
            Objects.requireNonNull(logger);
            int first = 0;
            int last = 0;
            for (Iterator<Integer> it = this.selectedPositions.iterator(); it.hasNext(); )
            {
                int position = it.next();
                it.remove();
                // first is the start of the current run and last is its length. A position equal
                // to first + last extends the run. Example: {2,3,4,7} notifies (0,0), which is a
                // no-op, then (2,3), then (7,1).
                if (first + last == position)
                {
                    last += 1;
                }
                else
                {
                    notifyRangeChanged(first, last);
                    first = position;
                    last = 1;
                }
            }
            // This flushes the final run. For an empty selection it is (0,0), which does nothing.
            notifyRangeChanged(first, last);
        }
    }

    /**
     * Requires an attached recyclerView. The result is cached until detach and is null while there
     * is no layout manager.
     */
    public final LayoutManagerHelper getLayoutManagerHelper()
    {
        if (layoutManagerHelper == null)
        {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LayoutManagerHelper)
            {
                layoutManagerHelper = (LayoutManagerHelper) layoutManager;
            }
            else if (layoutManager != null)
            {
                layoutManagerHelper = new LinearLayoutHelper(recyclerView);
            }
        }
        return layoutManagerHelper;
    }

    /**
     * Tells the active holders that the selection changed, or notifies the given range
     * when no holder is active.
     */
    public final void notifyRangeChanged(int positionStart, int itemCount)
    {
        // A count of zero or less notifies nothing.
        if (itemCount > 0)
        {
            for (ChooserItemData activeHolder : (HashSet<ChooserItemData>) activeHolders)
            {
                // When holders are active, only they are told. The range itself is not notified.
                activeHolder.onSelectionChanged();
            }

            // Without active holders we notify the RecyclerView to re-draw the range
            if (activeHolders.isEmpty())
            {
                notifyItemRangeChanged(positionStart, itemCount, UpdatePayload.SELECTION);
            }
        }
    }

    /**
     * Sets the selection mode; leaving mode 1 for mode 0 clears the selection.
     *
     * @param mode the selection mode
     */
    public final void setSelectionMode(int mode)
    {
        Objects.requireNonNull(logger);
        // Only the switch from mode 1 to mode 0 clears the selection.
        if (selectionMode == 1 && mode == 0)
        {
            clearSelection();
        }
        this.selectionMode = mode;
    }

    /**
     * Toggles the activation of the element at the given position.
     *
     * @param position the element to select
     */
    public void toggleSelection(int position)
    {
        // Negative positions are ignored.
        if (position < 0) return;

        if (selectionMode == 1)
        {
            // In mode 1 the selection is cleared first, so the contains check below is false and
            // the toggle always tries to select.
            clearSelection();
        }
        if (selectedPositions.contains(position))
        {
            deselect(position);
        }
        else
        {
            select(position);
        }
        Objects.requireNonNull(logger);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        if (fastScroller != null)
        {
            Objects.requireNonNull(fastScroller);
        }
        this.recyclerView = recyclerView;
    }

    /**
     * Called by RecyclerView when it stops observing this Adapter.
     *
     * @param view The RecyclerView instance which stopped observing this adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView view)
    {
        super.onDetachedFromRecyclerView(view);
        if (fastScroller != null)
        {
            Objects.requireNonNull(fastScroller);
        }
        // The layout helper cache is reset so that a later attach builds it again for the new
        // layout manager.
        this.recyclerView = null;
        this.layoutManagerHelper = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
    {
        // The recycled ViewHolder is no longer active
        if (holder instanceof ChooserItemData)
        {
            // Once no holder is active, notifyRangeChanged falls back to notifying item ranges.
            activeHolders.remove(holder);
            activeHolders.size();
            Objects.requireNonNull(logger);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads)
    {
        if (holder instanceof ChooserItemData)
        {
            ChooserItemData commonViewHolder = (ChooserItemData) holder;
            // The activated state is set from the selection on every bind.
            commonViewHolder.getItemView().setActivated(isSelected(position));
            commonViewHolder.getItemView().isActivated();

            // Only recyclable holders are tracked, because onViewRecycled is where they leave
            // activeHolders again.
            if (commonViewHolder.isRecyclable())
            {
                // Mark this ViewHolder as active
                activeHolders.add(commonViewHolder);
                activeHolders.size();
                Objects.requireNonNull(logger);
            }
            else
            {
                holder.isRecyclable();
                Objects.requireNonNull(logger);
            }
        }
        else
        {
            holder.itemView.setActivated(isSelected(position));
        }
    }

    // --------------------------------------------------
    // IMPLEMENTS
    // --------------------------------------------------

    /**
     * Selects the item at position if it is selectable.
     *
     * @param position position in adapter
     * @return true if selection operation was successful, false otherwise.
     */
    public final boolean select(int position)
    {
        // Selectability is checked before adding. The result is false when the position is already
        // selected.
        return isSelectable(position) && selectedPositions.add(position);
    }

    /**
     * Tells whether the item at position is selected.
     *
     * @param position position in adapter.
     * @return true if position is marked as selected, false otherwise.
     */
    public final boolean isSelected(int position)
    {
        return selectedPositions.contains(position);
    }

    /**
     * Removes the item at position from the selection.
     *
     * @param position of an {@code item}.
     * @return false if selection operation was NOT successful, true otherwise.
     */
    public final boolean deselect(int position)
    {
        // The int is boxed, so this calls Set.remove(Object) and returns false when the position
        // was not selected.
        return selectedPositions.remove(position);
    }

    /**
     * When extending {@link SelectableAdapter} a user can decide if his custom item, in particular
     * position, can be selected or not.
     *
     * @param position position to be checked in adapter
     * @return true if it is selectable, false otherwise.
     */
    public abstract boolean isSelectable(int position);

    /**
     * Get the total selected items.
     *
     * @return count of current user selections
     */
    public final int getSelectedCount()
    {
        return selectedPositions.size();
    }

    /**
     * Get a copy of selected positions from current adapter.
     *
     * @return copy of list containing selected positions (integers)
     */
    public final List<Integer> getSelectedPositions()
    {
        // The copy is in ascending order, and later changes to the selection don't affect it.
        return new ArrayList<>(selectedPositions);
    }
}
