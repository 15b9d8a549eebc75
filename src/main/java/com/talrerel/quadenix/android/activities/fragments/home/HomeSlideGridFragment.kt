/*
 * Shows the home slides in a grid and keeps one selected slide in step with a HomeSlideView
 * controller. The controller comes from messageDisplay in onAttach, and the adapter with its
 * single-selection tracker is built in onCreate. onCreateView then wires the grid to that adapter,
 * and onStart fills it from the controller's data. A click marks the slide in the tracker and asks
 * the controller to select it with focus. After new data is posted or shown, the controller's
 * current selection is applied again silently.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import app.adapter.SelectionActionMode
import app.gallery.HomeSlideAdapter
import app.search.ui.BaseView
import app.search.ui.BoundSlideView
import app.search.ui.HomeSlideView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import listeners.HomeSlideListener
import ui.widgets.ResourceAwareViewHolder

/** Home screen fragment that shows users slides. It can be used to change selected slide. */
class HomeSlideGridFragment :
    BaseFragment<HomeSlideGridFragment.SlideGridViewHolder>(),
    BoundSlideView,
    HomeSlideListener,
    SectionedAdapter.DataListener {
    /**
     * Set in onAttach and cleared in onDetach; the methods that use controller!! throw if they run
     * outside that window.
     */
    private var controller: HomeSlideView? = null

    private var adapter: HomeSlideAdapter? = null
    /**
     * Holds at most one selected slide item, driven by clicks and by selectCurrentSlide.
     */
    private var selectionTracker: SelectionActionMode<HomeSlideAdapter.SlideItem>? = null

    /** Holds the views of the slides grid.  */
    class SlideGridViewHolder(root: View) : ResourceAwareViewHolder(root) {
        val slidesRecycler: RecyclerView by lazy {
            findView<View>(R.id.fragment_home_slides_recycler) as RecyclerView
        }

        val emptyView: View by lazy { findView(R.id.fragment_home_slides_empty) }
    }

    override fun createViewHolder(root: View): HomeSlideGridFragment.SlideGridViewHolder = SlideGridViewHolder(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // messageDisplay must be non-null once attached, and the cast throws if the returned
        // object is not a HomeSlideView.
        controller = messageDisplay!!.createAdapter(BaseView.NavigationEntry.HOME) as HomeSlideView
        controller!!.initCatalogButtons(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after onAttach and before onCreateView, so the adapter!! calls in
        // onCreateView and populateSlides find it set.
        adapter = HomeSlideAdapter(this)
        adapter!!.photoListeners.add(this)
        selectionTracker =
            SelectionActionMode(adapter!!, SelectionActionMode.SelectionMode.SINGLE_SELECTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflateView(
            inflater,
            container,
            savedInstanceState,
            R.layout.fragment_home_slides_grid
        )
        withView<SlideGridViewHolder> {
            this
                .slidesRecycler
                .setHasFixedSize(true)
            val grid =
                RecyclerSetup.Factory.createGrid(
                    this
                        .slidesRecycler,
                    adapter!!,
                    1
                )
            // Landscape lays slides out in two columns, portrait in one; six slides give three
            // rows in landscape and six in portrait.
            grid.setSpanCount(if (this.landscape) 2 else 1)
            grid.addSpacing(this.resources.getDimensionPixelOffset(R.dimen.homeslides_recyclers_itemsmargin))
            grid.setDataListener(this@HomeSlideGridFragment)
            grid.setEmptyView(this.emptyView)
            recyclerSetups.add(grid)
            grid.apply()
        }
        return root
    }

    override fun onDetach() {
        if (controller != null) {
            controller!!.removeListener(this)
            controller = null
        }
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so slide changes made while the fragment was stopped appear when it
        // returns.
        populateSlides()
    }

    override fun onSlideClicked(slide: HomeSlide) {
        // The tracker is updated before the controller is told; if the fragment is detached,
        // controller is null and only the tracker changes.
        selectionTracker!!.handleItemClick(adapter!!.createSlideItem(slide))
        controller?.selectSlide(this, slide, UpdateMode.GIVE_FOCUS)
    }

    override fun populateSlides() {
        val slides: MutableList<HomeSlideAdapter.SlideItem?> =
            ArrayList()
        for (slide in controller!!.data().slides) {
            slides.add(adapter!!.createSlideItem(slide))
        }
        // A padding item is added only when there is at least one slide and arguments exist; four
        // slides with a padding of 2 give five items, the last built with count 2.
        if (slides.isNotEmpty() && arguments != null) {
            val paddingCount = arguments!!.getInt("HOME_SLIDES_PADDING_TAG", 0)
            if (paddingCount > 0) {
                slides.add(adapter!!.SlideItem(paddingCount))
            }
        }
        adapter!!.postItems(slides)
        // Posting new items is followed by reapplying the controller's selection, so the highlight
        // matches the new list.
        selectCurrentSlide(UpdateMode.SILENT)
    }

    override fun onHomeReset() {
    }

    override fun onHomeSlidesRefresh() {
    }

    override fun selectCurrentSlide(updateMode: UpdateMode) {
        val selectedSlide =
            controller!!.data().selectedSlide
        // With no selected slide the tracker's selection is finished; otherwise the tracker
        // selects an item made from that slide.
        if (selectedSlide == null) {
            selectionTracker!!.finishSelection()
        } else {
            selectionTracker!!.selectItem(adapter!!.createSlideItem(selectedSlide))
        }
    }

    override fun onDataShown() {
        // Does nothing unless the fragment is resumed.
        if (isResumed) {
            selectCurrentSlide(UpdateMode.SILENT)
        }
    }

    override fun onPhotoPoint(point: PhotoPointOfInformation?) {
    }

    /** How selected slide should be changed.  */
    enum class UpdateMode {
        /**
         * Used when selection is reapplied after data changes, as in populateSlides and
         * onDataShown.
         */
        SILENT,

        /** Give focus to slide.  */
        GIVE_FOCUS
    }

    companion object
}
