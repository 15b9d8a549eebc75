/*
 * Wires a RecyclerView to a SectionedAdapter through a builder: a factory in the companion creates
 * the instance with a layout manager, chained setters record span count, spacing, listeners, an
 * empty view and extra full-span layouts, and apply() pushes all of it onto the view and installs
 * the adapter last. The set of full-span layouts is shared state: the grid span lookup reads it at
 * layout time and every item decoration gets a copy of it during apply(). The expected order is
 * factory, setters, apply(), then release(), which unregisters the listeners and nulls the
 * references; most methods dereference those fields with !!, so an instance is not reused after
 * release().
 */
package app.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import com.google.common.collect.Sets
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.android.util.recycler.LayoutManagerCachingLinear
import com.talrerel.quadenix.android.util.recycler.LinearLayoutManager
import ui.widgets.ResourceAwareViewHolder

class RecyclerSetup {
    private var recyclerView: RecyclerView? = null

    private var adapter: SectionedAdapter<*>? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    var emptyView: View? = null
    private var emptyStateHelper: EmptyStateUpdater? = null
    var dataListener: SectionedAdapter.DataListener? = null
    private var animationsDisabled = false
    /**
     * Item view types are compared against layout resource ids, so these header and footer layouts
     * stretch across all grid columns; addFullSpanViewTypes must run before apply() for added
     * layouts to be copied into the decorations.
     */
    private var fullSpanViewTypes: HashSet<Int>? = Sets.newHashSet(
        R.layout.utils_list_header,
        R.layout.utils_list_footer,
        R.layout.utils_list_footer_text,
        R.layout.utils_list_footer_button
    )

    private var itemDecorations: ArrayList<AdapterItemDecoration>? = ArrayList()
    var animateChanges = true

    /**
     * The cast succeeds only when the layout manager is a GridLayoutManager (as from createGrid);
     * for linear managers the call logs an error and leaves the layout unchanged, still returning
     * this for chaining.
     */
    fun setSpanCount(spanCount: Int): RecyclerSetup {
        try {
            (layoutManager as GridLayoutManager).spanCount = spanCount
        } catch (e: ClassCastException) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager")
        }
        return this
    }

    /**
     * Decorations are only collected here and attached in apply(), in the order they were added.
     */
    fun addSpacing(spacing: Int): RecyclerSetup {
        itemDecorations!!.add(SpacingItemDecoration(spacing))

        return this
    }

    fun setDataListener(dataListener: SectionedAdapter.DataListener): RecyclerSetup {
        this.dataListener = dataListener
        return this
    }

    fun setEmptyView(emptyView: View): RecyclerSetup {
        this.emptyView = emptyView
        return this
    }

    fun addFullSpanViewTypes(vararg layouts: Int): RecyclerSetup {
        for (layout: Int in layouts) {
            fullSpanViewTypes!!.add(layout)
        }

        return this
    }

    /**
     * Must run after the factory and all setters, since it reads every recorded setting once;
     * settings changed afterwards are not reapplied.
     */
    fun apply() {
        if (layoutManager is GridLayoutManager) {
            // The lookup is installed only when the span count is above 1 at apply time. Example
            // with 3 spans: a header position returns 3 and fills the row, while a normal item
            // returns 1 and takes one column.
            if ((layoutManager as GridLayoutManager).spanCount > 1) {
                (layoutManager as GridLayoutManager).spanSizeLookup =
                    object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return if (adapter == null || layoutManager == null) {
                                1
                            } else if (fullSpanViewTypes!!.contains(adapter!!.getItemViewType(position))) {
                                (layoutManager as GridLayoutManager).spanCount
                            } else {
                                1
                            }
                        }
                    }
            }
        }
        recyclerView!!.run {
            setLayoutManager(this@RecyclerSetup.layoutManager)
            isFocusableInTouchMode = true

            // animationsDisabled takes priority over animateChanges. If animationsDisabled is false
            // and animateChanges is true, the RecyclerView keeps whatever animator it already had.
            if (animationsDisabled) {
                itemAnimator = null
            } else if (!animateChanges) {
                itemAnimator = NoChangeAnimator()
            }

            // Each decoration receives every full-span layout, including those added through
            // addFullSpanViewTypes, in its excluded set before it is attached.
            for (itemDecoration: AdapterItemDecoration in itemDecorations!!) {
                itemDecoration.apply {
                    excludedLayouts.addAll(fullSpanViewTypes!!)
                }
                addItemDecoration(itemDecoration)
            }
        }

        // The empty view starts hidden through an instant alpha-out, then the new updater is
        // registered and fed the adapter's current empty state at once, so the view matches
        // existing data before any change arrives. This branch needs a non-null adapter.
        emptyView?.run {
            ViewAnimator.create(this, Transition2.ALPHA_OUT).apply {
                setTiming(AnimationMode.INSTANT)
                start()
            }
            val helper = EmptyStateUpdater(this, recyclerView!!)
            emptyStateHelper = helper
            adapter!!.apply {
                emptyStateListeners.add(helper)
                helper.onEmptyStateChanged(isEmptyState())
            }
        }

        // onDataShown fires immediately only when the adapter already holds data; otherwise the
        // listener waits for the adapter to call it later.
        dataListener?.let {
            adapter!!.apply {
                dataListeners.add(it)
                if (!isEmptyState()) {
                    it.onDataShown()
                }
            }
        }

        // Passing false as the second argument keeps existing views from being removed and
        // recycled. The adapter is attached only after the empty-state and data listeners are
        // registered.
        recyclerView!!.swapAdapter(adapter, false)
    }

    /**
     * Both listeners are taken off the adapter before the references are cleared, so the adapter
     * no longer calls this instance. A second call fails at adapter!! because the adapter has
     * already been set to null.
     */
    fun release() {
        adapter!!.apply {
            emptyStateHelper?.let {
                emptyStateListeners.remove(it)
            }
            emptyStateHelper = null
            dataListener?.let {
                dataListeners.remove(it)
            }
            dataListener = null
        }

        recyclerView?.let { recyclerView: RecyclerView ->
            try {
                // Sends the detach callback to the adapter and takes the RecyclerView out of its
                // parent view group, if it has one.
                adapter!!.onDetachedFromRecyclerView(recyclerView)
                (recyclerView.parent as ViewGroup?)?.removeView(recyclerView)
            } catch (e: NullPointerException) {
            }
        }

        fullSpanViewTypes = null
        recyclerView = null
        adapter = null
        layoutManager = null
        itemDecorations!!.clear()
        itemDecorations = null
        emptyView = null
    }

    /**
     * Switches off only change (item update) animations; add, remove and move animations from
     * DefaultItemAnimator still run.
     */
    class NoChangeAnimator : DefaultItemAnimator() {
        init {
            supportsChangeAnimations = false
        }
    }

    companion object Factory {
        /**
         * Sets the layout manager on the RecyclerView right away, and apply() sets it again; the
         * adapter may be null here, but apply() with an empty view or data listener then needs
         * one.
         */
        fun build(
            layoutManager: LinearLayoutManager,
            recyclerView: RecyclerView,
            adapter: SectionedAdapter<*>?
        ): RecyclerSetup = RecyclerSetup().apply {
            this.recyclerView = recyclerView
            this@apply.adapter = adapter
            this.layoutManager = layoutManager
            this.recyclerView!!.layoutManager = this.layoutManager
        }

        fun createLinear(
            recyclerView: RecyclerView,
            adapter: SectionedAdapter<*>,
            orientation: Int
        ): RecyclerSetup {
            return build(LinearLayoutManager(recyclerView.context, orientation), recyclerView, adapter)
        }

        /**
         * Unlike build, this does not touch the RecyclerView yet; the grid manager is set on it
         * only by apply(), which also installs the full-span lookup.
         */
        fun createGrid(
            recyclerView: RecyclerView, adapter: SectionedAdapter<*>,
            spanCount: Int
        ): RecyclerSetup = RecyclerSetup().apply {
            this.recyclerView = recyclerView
            this@apply.adapter = adapter
            this.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        }

        fun createCachingLinear(
            recyclerView: RecyclerView,
            adapter: SectionedAdapter<*>?
        ): RecyclerSetup {
            return build(LayoutManagerCachingLinear(recyclerView.context), recyclerView, adapter)
        }

        /**
         * Does nothing when spanCount is null or not smaller than the adapter's otherItems count.
         * Example: spanCount 2 with 5 items reaches ViewStyleHelper.postWhenVisible, while
         * spanCount 6 with 5 items does not; a non-null spanCount also requires a non-null
         * adapter.
         */
        fun <VIEW : ResourceAwareViewHolder> applySpanCount(
            fragment: BaseFragment<out VIEW>,
            adapter: SectionedAdapter<*>?,
            spanCount: Int?,
            recyclerProvider: VIEW.() -> RecyclerView
        ) {
            if (spanCount != null) {
                fragment.withView {
                    val itemCount: Int = adapter!!.otherItems.size
                    if (spanCount < itemCount) {
                        ViewStyleHelper.postWhenVisible(
                            fragment.contentHolder,
                            recyclerProvider.invoke(this),
                            spanCount,
                            false
                        )
                    }
                }
            }
        }

        /**
         * Reads the position once when withView runs its block, without registering a scroll
         * listener. The layout manager must be an androidx LinearLayoutManager or a subclass; the
         * position is RecyclerView.NO_POSITION when no item is fully visible, and action must be
         * non-null.
         */
        fun <VIEW : ResourceAwareViewHolder> observeFirstVisibleItem(
            fragment: BaseFragment<out VIEW>,
            recyclerProvider: VIEW.() -> RecyclerView,
            action: ((Int) -> Unit)?
        ) {
            fragment.withView {
                val layoutManager = recyclerProvider(this).layoutManager
                    as androidx.recyclerview.widget.LinearLayoutManager

                action!!.invoke(layoutManager.findFirstCompletelyVisibleItemPosition())
            }
        }
    }
}
