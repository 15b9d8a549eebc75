/*
 * A RecyclerView adapter base that takes sorted item lists, tracks whether the shown list counts
 * as empty, and relays data events. applyItems sorts a new list, reattaches header instances,
 * queues the list on updateHandler and keeps it in otherItems. The constructor registers the
 * adapter with its parent through addListener, and onUpdate turns item counts into EMPTY or DATA
 * state for two listener sets. Observers registered from outside are held in observers and fed by
 * adapterObserver, which is attached and removed with the RecyclerView. Clicks reach subclasses
 * only for items of type OTHER.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.list.BaseListItem;
import app.list.ListItem;
import sections.HeaderItem;
import sections.SectionItem;
import ui.adapter.ExpandableAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class SectionedAdapter<I extends ListItem<?, ?>> extends ExpandableAdapter<I>
        implements ExpandableAdapter.OnItemClickListener, ExpandableAdapter.OnItemLongClickListener,
        ExpandableAdapter.OnUpdateListener {
    /**
     * Held weakly; requireContext and getRequestManager use it only after fragmentRef gives
     * nothing usable.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Created on the first registration and null before it, which is why the unregister and detach
     * paths check for null.
     */
    public HashSet<RecyclerView.AdapterDataObserver> observers;
    /**
     * Runs postItems work on the main looper; its pending callbacks are dropped on detach.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Forwards the adapter's own change events to the observers collected in registerAdapterDataObserver
    public final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            super.onChanged();
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (RecyclerView.AdapterDataObserver observer : observers) {
                observer.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }
    };
    /**
     * These are HashSets, so adding the same listener twice keeps a single entry.
     */
    public final HashSet<EmptyStateListener> emptyStateListeners = new HashSet<>();
    public final HashSet<DataListener> dataListeners = new HashSet<>();
    /**
     * Starts as EMPTY, so the first non-empty update fires onEmptyStateChanged(false).
     */
    public LoadState state = LoadState.EMPTY;
    /**
     * The latest list given to applyItems, non-OTHER entries included; notifyAllChanged and
     * getListItems both read it.
     */
    public List<I> otherItems = new ArrayList<>();
    /**
     * Positions passed to notifyPositionsChanged, each kept until consumePendingPosition removes
     * it.
     */
    public final HashSet<Integer> pendingPositions = new HashSet<>();
    public WeakReference<Fragment> fragmentRef;

    public SectionedAdapter(Fragment fragment) {
        this();
        fragmentRef = new WeakReference<>(fragment);
    }

    public SectionedAdapter() {
        super(new ArrayList<>());
        // Registers this adapter, which implements the parent's click, long-click and update
        // listener interfaces, with the parent.
        addListener(this);
        // Set in the constructor because RecyclerView rejects this change once observers are
        // registered.
        setHasStableIds(true);
    }

    /**
     * Sorting uses natural order, so the items must be mutually Comparable. If the sort fails with
     * IllegalArgumentException, for example from an inconsistent comparison, it is rethrown with
     * the class of the first item's content added when that item is a BaseListItem.
     */
    public void applyItems(List newItems) {
        try {
            Collections.sort(newItems);
        } catch (IllegalArgumentException e) {
            if (!newItems.isEmpty() && newItems.get(0) instanceof BaseListItem) {
                throw new IllegalArgumentException("Item type : "
                        + ((ListItem) newItems.get(0)).content().getClass().getName(), e);
            }
            throw e;
        }
        // With headers shown, each current section item is pointed at the equal header object from
        // the new list, so old and new items share instances. For example, an old item under
        // header A, where the new list holds an equal but distinct A2, is switched to A2. A header
        // with no equal in the new list is left as it is.
        if (headersShown) {
            ArrayList<HeaderItem> headers = new ArrayList<>();
            for (ListItem item : (List<ListItem>) newItems) {
                if (item instanceof SectionItem) {
                    HeaderItem header = ((SectionItem) item).getHeader();
                    if (header != null) {
                        headers.add(header);
                    }
                }
            }
            // Point the current section items at the matching header instances of the new list
            for (int i = 0; i < getItemCount(); i++) {
                ListItem item = (ListItem) getItem(i);
                if (item instanceof SectionItem) {
                    SectionItem sectionItem = (SectionItem) item;
                    HeaderItem header = sectionItem.getHeader();
                    if (header != null) {
                        int index = headers.indexOf(header);
                        if (index >= 0) {
                            sectionItem.setHeader(headers.get(index));
                        }
                    }
                }
            }
        }
        List list = newItems == null ? new ArrayList<>() : newItems;
        // Removing any queued message with what 1 before sending leaves only the newest list
        // waiting, so rapid calls do not queue older lists ahead of it.
        updateHandler.removeMessages(1);
        Handler handler = updateHandler;
        handler.sendMessage(Message.obtain(handler, 1, list));
        // otherItems holds the new sorted list at once, before the queued message is handled.
        this.otherItems = newItems;
    }

    /**
     * Both list sizes are otherItems.size(), and every pair counts as the same item with changed
     * content. The diff therefore reports only changes, with no moves, inserts or removes. For
     * example, with 3 items, positions 0 to 2 are reported changed.
     */
    public final void notifyAllChanged() {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return false;
            }

            @Override
            public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return true;
            }

            @Override
            public final int getNewListSize() {
                return otherItems.size();
            }

            @Override
            public final int getOldListSize() {
                return otherItems.size();
            }
        }).dispatchUpdatesTo(this);
    }

    /**
     * Long clicks on headers and other non-OTHER items are ignored.
     */
    @Override
    public final void onItemLongClick(int position) {
        ListItem item = (ListItem) getItem(position);
        if (item.type() == ListItem.ItemType.OTHER) {
            onListItemLongClick((I) item, position);
        }
    }

    /**
     * Returns false without calling the subclass for a non-OTHER item; otherwise it returns the
     * subclass's answer.
     */
    @Override
    public final boolean onItemClick(int position) {
        ListItem item = (ListItem) getItem(position);
        return item.type() == ListItem.ItemType.OTHER && onListItemClick((I) item, position);
    }

    /**
     * Example: with count 2, a header first and an OTHER item second, the first check sets empty
     * to true and the second sets it back to false. With count 1 and a header, the list counts as
     * empty. Any count above 2 is never empty.
     */
    @Override
    public final void onUpdate(int count) {
        boolean empty = count <= 0;
        // One or two items that are not OTHER entries still count as an empty list
        if (!empty && count <= 2) {
            ListItem.ItemType firstType = ((ListItem) getItem(0)).type();
            ListItem.ItemType other = ListItem.ItemType.OTHER;
            empty = firstType != other;
            if (empty && count == 2) {
                empty = ((ListItem) getItem(1)).type() != other;
            }
        }
        // Listeners fire only on a transition, from DATA to empty or from EMPTY to non-empty;
        // repeated updates in the same state notify no one.
        switch (state) {
            case DATA:
                if (empty) {
                    state = LoadState.EMPTY;
                    for (EmptyStateListener listener : emptyStateListeners) {
                        listener.onEmptyStateChanged(empty);
                    }
                }
                break;
            case EMPTY:
                if (!empty) {
                    state = LoadState.DATA;
                    for (EmptyStateListener listener : emptyStateListeners) {
                        listener.onEmptyStateChanged(empty);
                    }
                }
                break;
            default:
                break;
        }
        // Unlike the empty-state listeners, DataListeners hear every non-empty update, not just
        // the transition.
        if (!empty) {
            for (DataListener listener : dataListeners) {
                listener.onDataShown();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        // Registering through super bypasses the override below, so adapterObserver is not added
        // to its own observers set. The IllegalStateException thrown when it is already registered
        // is swallowed, so a second attach does not fail.
        try {
            super.registerAdapterDataObserver(adapterObserver);
        } catch (IllegalStateException e) {}
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        // Queued update messages and posted applyItems calls are dropped first so none runs after
        // detach; outside observers are then forgotten as well.
        mainHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        view.stopScroll();
        try {
            super.unregisterAdapterDataObserver(adapterObserver);
        } catch (IllegalStateException e) {}
        HashSet<RecyclerView.AdapterDataObserver> set = observers;
        if (set != null) {
            set.clear();
        }
        super.onDetachedFromRecyclerView(view);
    }

    // Outside observers are kept here and notified through adapterObserver
    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        if (observers == null) {
            observers = new HashSet<>();
        }
        observers.add(observer);
    }

    /**
     * Prefers the fragment's context, which can itself be null if the fragment is detached, then
     * the activity; throws when both references are empty.
     */
    public final Context requireContext() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            return fragmentRef.get().getContext();
        }
        if (activityRef == null || activityRef.get() == null) {
            throw new IllegalStateException("Adapter not attached to context");
        }
        return activityRef.get();
    }

    /**
     * Picks the Glide request scope: the fragment only while it is resumed, else the activity
     * unless it is finishing, else the given context.
     */
    public final RequestManager getRequestManager(Context context) {
        if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isResumed()) {
            return Glide.with(fragmentRef.get());
        }
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            Activity activity = activityRef.get();
            return Glide.with(activity);
        }
        return Glide.with(context);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        HashSet<RecyclerView.AdapterDataObserver> set = observers;
        if (set == null) {
            return;
        }
        set.remove(observer);
    }

    /**
     * Up to five positions are notified one by one. More than five are merged into a single range
     * from the smallest to the largest, which also refreshes the positions in between. For
     * example, [9, 2, 4, 7, 3, 8] becomes 8 items starting at 2. The sort reorders the caller's
     * list in place.
     */
    public final void notifyPositionsChanged(List<Integer> positions) {
        if (!positions.isEmpty()) {
            pendingPositions.addAll(positions);
            if (positions.size() > 5) {
                Collections.sort(positions);
                notifyItemRangeChanged(positions.get(0).intValue(),
                        Math.max(1, positions.get(positions.size() - 1).intValue() - positions.get(0).intValue() + 1));
            } else {
                for (Integer position : positions) {
                    notifyItemChanged(position.intValue());
                }
            }
        }
    }

    /**
     * Builds 0 to itemCount-1; more than five items become one range over the whole list, and zero
     * items notify nothing.
     */
    public final void notifyAllPositionsChanged() {
        int itemCount = getItemCount();
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            positions.add(Integer.valueOf(i));
        }
        notifyPositionsChanged(positions);
    }

    public final List<I> getListItems() {
        // This works on a copy, so otherItems itself keeps its non-OTHER entries.
        ArrayList<I> list = new ArrayList<>(otherItems);
        Iterator<I> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type() != ListItem.ItemType.OTHER) {
                iterator.remove();
            }
        }
        return list;
    }

    public boolean onListItemClick(I item, int position) {
        return false;
    }

    public void onListItemLongClick(I item, int position) {}

    /**
     * Defers applyItems to the main thread; the lambda holds the same list object, so changes made
     * to it before the post runs are included.
     */
    public void postItems(List<? extends I> list) {
        mainHandler.post(() -> applyItems(list));
    }

    public final boolean isEmptyState() {
        return state == LoadState.EMPTY;
    }

    /**
     * Returns true once for each marked position, then false until that position is marked again.
     */
    public final boolean consumePendingPosition(int position) {
        return pendingPositions.remove(position);
    }

    public enum LoadState {
        EMPTY,
        DATA
    }

    public interface DataListener {
        void onDataShown();
    }

    public interface EmptyStateListener {
        void onEmptyStateChanged(boolean empty);
    }
}
