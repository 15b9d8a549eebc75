package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.viewpager2.widget.ViewPager2
import app.bridge.FunctionBridge
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.VideoActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import app.search.ui.BoundSlideView
import app.search.ui.HomeSlideView
import app.search.ui.BaseView as Navigator
import app.data.row.DataLayerRegistry
import app.ui.click2.AnimateClickListener
import homeviews.AnimationDefaults
import homeviews.CanAnimateDefault
import homeviews.EmptyStateAction
import homeviews.FirstLaunchSetup
import app.ui.click2.HomeButtons
import app.ui.click2.HomeFragmentViews
import homeviews.PhotoPointRefresh
import app.listeners.ClickHandler
import popup.PopupDetails
import app.gallery.HomeSlidesPagerAdapter
import app.fragments.ActionTask
import app.fragments.ConsumerAdapter
import ui.widgets.Showcase
import app.deeplink.AnimationMode
import app.deeplink.ViewAnimator
import app.deeplink.Transition2 as ViewTransition
import app.deeplink.getHolderString
import units.dpToPx
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class HomeFragment :
    BaseFragment<HomeFragmentViews>(),
    BoundSlideView,
    PopupDetails.PopupListener {
    internal var controller: HomeSlideView? = null
    private var pagerAdapter: HomeSlidesPagerAdapter? = null
    internal var furniture: Furniture? = null

    /**
     * Key under which furniture loads are submitted to the loader.
     */
    enum class DataType {
        FURNITURE
    }

    /**
     * Fetches the home controller from the host and registers this fragment on it.
     *
     * @param context the context this [HomeFragment] is currently associated with.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller is set here, before onCreateView dereferences it. The cast throws if the
        // host returns something other than a HomeSlideView.
        controller = messageDisplay!!.createAdapter(Navigator.NavigationEntry.HOME) as HomeSlideView
        controller!!.initCatalogButtons(this)
        controller!!.attachCallback(this)
    }

    /**
     * Creates the fragment's view and sets up the panels, the buttons, the pager and the search
     * button once the views are available.
     *
     * @param inflater the layout inflater for this activity.
     * @param container the container associated with this activity.
     * @param savedInstanceState saved bundle state if exists.
     * @return the view created by this method.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view: View =
            inflater.inflate(
                R.layout.fragment_home,
                container,
                false,
            )
        attachContent(view, savedInstanceState)
        withView(
            {
                // Set Propper sizes for panels.
                with(buttons) {
                    val primaryType = controller!!.data().primary.bindingType
                    if (tablet) {
                        // On tablets the springboard binding gets its own primary width. On phones
                        // both containers span the full width.
                        val primaryWidth: Int =
                            if (primaryType == HomeSlideView.BindingType.SPRINGBOARD) {
                                R.dimen.home_containers_width_springboard
                            } else {
                                R.dimen.home_containers_width
                            }
                        primaryContainer.layoutParams.width = resources.getDimensionPixelOffset(primaryWidth)
                        secondaryContainer.layoutParams.width =
                            resources.getDimensionPixelOffset(R.dimen.home_containers_width)
                    } else {
                        primaryContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        secondaryContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }

                    // When touching container background.
                    dim.setOnClickListener(
                        AnimateClickListener(this@withView, 0),
                    )
                }

                // Set home slide pager portion.
                pager.pager.offscreenPageLimit = 3
                pager.pager.adapter = pagerAdapter

                // Setup button visibility.
                val primaryVisible =
                    controller!!.data().primary.bindingType !=
                        HomeSlideView.BindingType.INVISIBLE
                val secondaryVisible =
                    controller!!.data().secondary.bindingType !=
                        HomeSlideView.BindingType.INVISIBLE
                // A weightSum of 2 with both buttons visible gives each half the row. With 1, the
                // single visible button fills it. This applies only in portrait and only when the
                // parent is a LinearLayout.
                if (!landscape &&
                    buttons.buttonParent is LinearLayout
                ) {
                    (buttons.buttonParent as LinearLayout)
                        .weightSum = if (primaryVisible && secondaryVisible) 2f else 1f
                }

                // A hidden binding leaves its button disabled, GONE and without a listener, so it
                // cannot receive clicks.
                buttons.primaryButton.isEnabled = primaryVisible
                buttons.primaryButton.visibility =
                    if (primaryVisible) View.VISIBLE else View.GONE
                buttons.primaryButton.text = controller!!.data().primary.title
                buttons.primaryButton.setOnClickListener(
                    if (primaryVisible) {
                        ClickHandler(this, 8)
                    } else {
                        null
                    },
                )

                buttons.secondaryButton.isEnabled = secondaryVisible
                buttons.secondaryButton.visibility =
                    if (!secondaryVisible) View.GONE else View.VISIBLE
                buttons.secondaryButton.text = controller!!.data().secondary.title
                buttons.secondaryButton.setOnClickListener(
                    if (secondaryVisible) {
                        AnimateClickListener(this, 1)
                    } else {
                        null
                    },
                )

                // Allow for the search button to be switched off
                val isSearchButtonVisible = resources.getBoolean(R.bool.enable_home_search_button)
                // The button starts GONE and stays hidden when the resource flag is off. When the
                // flag is on, it is made transparent and shifted right instantly, then fades and
                // slides back in over 400 ms after an 800 ms delay.
                searchButton.visibility = View.GONE
                if (isSearchButtonVisible) {
                    searchButton.alpha = 0f
                    ViewAnimator.create(searchButton, ViewTransition.TO_THE_RIGHT).apply {
                        timing = AnimationMode.INSTANT
                    }.start()
                    ViewAnimator.create(searchButton, ViewTransition.ALPHA_IN).apply {
                        delay = 800
                        duration = 400
                    }.start()
                    ViewAnimator.create(searchButton, ViewTransition.FROM_SIDE_HORIZONTAL).apply {
                        delay = 800
                        duration = 400
                        interpolator = FastOutSlowInInterpolator()
                    }.start()
                    searchButton.setOnClickListener(
                        ClickHandler(this@HomeFragment, 9),
                    )
                }
            },
        )
        // maxButtonHeight is only meaningful once the buttons are laid out, so the padding and
        // margins that depend on it are set in this block.
        withViewAfterLayout(
            {
                // Set change listener.
                val callback = PageChangeListener()
                pageChangeCallback = callback
                pager.pager.registerOnPageChangeCallback(callback)

                // Set panels to their current state.
                with(buttons) {
                    // Panels are put back in their saved state with INSTANT timing, so no
                    // animation plays on recreation. Other states leave the panels as they are.
                    when (state) {
                        HomeButtons.PanelState.DEFAULT_STATE -> {
                            hidePrimaryPanel(AnimationMode.INSTANT)
                            hideSecondaryPanel(AnimationMode.INSTANT)
                            setDimVisible(false, AnimationMode.INSTANT)
                        }
                        HomeButtons.PanelState.DISPLAY_PRIMARY -> {
                            showPrimaryPanel(AnimationMode.INSTANT)
                            hideSecondaryPanel(AnimationMode.INSTANT)
                            setDimVisible(true, AnimationMode.INSTANT)
                        }
                        HomeButtons.PanelState.DISPLAY_SECONDARY -> {
                            showSecondaryPanel(AnimationMode.INSTANT)
                            hidePrimaryPanel(AnimationMode.INSTANT)
                            setDimVisible(true, AnimationMode.INSTANT)
                        }
                        else -> {}
                    }
                }
                val maxHeight: Int = buttons.maxButtonHeight
                if (!landscape) {
                    // In portrait the bottom padding matches the tallest button, so slide content
                    // is not hidden behind the button row.
                    pager.pager.setPadding(
                        pager.pager.paddingLeft,
                        pager.pager.paddingTop,
                        pager.pager.paddingRight,
                        maxHeight,
                    )

                    // Update slider bottom margin.
                    sliderArrows.apply {
                        // The arrows are raised by the button height plus a small dp offset. Only
                        // MarginLayoutParams carry a bottom margin, so other params are left
                        // untouched.
                        val bottomMargin: Int =
                            this@withViewAfterLayout.context.dpToPx(1, 6).toInt() + maxHeight
                        firstIconView?.layoutParams?.let {
                            if (it is ViewGroup.MarginLayoutParams) {
                                it.bottomMargin = bottomMargin
                            }
                        }
                        secondIconView?.layoutParams?.let {
                            if (it is ViewGroup.MarginLayoutParams) {
                                it.bottomMargin = bottomMargin
                            }
                        }
                    }
                }

                // Set correct margin for button.
                (
                    searchButtonContainer
                        .layoutParams as RelativeLayout.LayoutParams
                )
                    .bottomMargin =
                    resources.getDimensionPixelOffset(R.dimen.home_search_button_bottom_margin) +
                    maxHeight

                // Setup popup.
                fragmentPopup.cornerFlag = true

                // First-launch setup runs only when there is no saved state, so recreation after a
                // configuration change does not repeat it.
                setupIfNew(savedInstanceState)
            },
        )
        return view
    }

    override fun createViewHolder(root: View): HomeFragmentViews =
        HomeFragmentViews(
            root,
            isGridLayout,
            this,
        )

    /**
     * Called when the fragment loses association with its host activity. Unregisters this
     * fragment from the home slide controller and drops the reference to it.
     */
    override fun onDetach() {
        if (controller != null) {
            controller!!.removeListener(this)
            controller!!.detachCallback(this)
        }
        // After detach the controller is null. Members that dereference it with !! must only run
        // between onAttach and onDetach.
        controller = null
        super.onDetach()
    }

    /**
     * Restores the current furniture from the bundle if any and creates the pager adapter.
     *
     * @param savedInstanceState saved bundle state if exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The key is absent when no furniture was saved, which leaves furniture null.
            furniture = savedInstanceState.getSerializable(CURRENT_FURNITURE_TAG) as Furniture?
        }

        // The adapter is built once per fragment instance, before onCreateView attaches it to the
        // pager.
        pagerAdapter =
            HomeSlidesPagerAdapter(
                childFragmentManager,
                lifecycle,
            )
        isGridLayout
        pagerAdapter!!.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // The slide list is rebuilt on every start, so changes made while the fragment was stopped
        // are shown.
        populateSlides()
    }

    /**
     * Saves the current furniture, the navigation state, the popup state and the slider arrows
     * state to a non-null bundle
     *
     * @param outState the non-null bundle which is passed in by android.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The furniture is stored only when set. The view-dependent states are saved only while a
        // view exists.
        if (furniture != null) {
            outState.putSerializable(CURRENT_FURNITURE_TAG, furniture)
        }
        withView({
            outState.putSerializable(
                NAVIGATION_BUTTON_STATE_TAG,
                buttons.state,
            )
            fragmentPopup.saveState(outState)
            outState.putSerializable(
                sliderArrows.stateKey,
                sliderArrows.iconState,
            )
        })
    }

    /**
     * Hides the active panel or the popup if one is shown, else falls back to the default.
     */
    override fun isSelected(): Boolean {
            // The view is consumed in order: an open panel is hidden first, then an open popup,
            // and only then is the default used. True means one of them was closed.
            return withView(
                { defaultSelection() },
                { defaultValue ->
                    if (buttons.hideActivePanel(AnimationMode.ANIMATE)) {
                        return@withView true
                    }
                    if (fragmentPopup.hidePopup(AnimationMode.ANIMATE)) {
                        // Closing the popup this way also clears the requested photopoint on the
                        // controller.
                        controller!!.requestPhotoPoint(this@HomeFragment, null)
                        return@withView true
                    }
                    defaultValue()
                },
            )
        }

    fun restoreDefaultState() {
        defaultSelection()
    }

    private fun defaultSelection(): Boolean =
        withView(AnimationDefaults, CanAnimateDefault(this))

    /**
     * Asks the [HomeSlideView] controller to refresh the header view.
     */
    override fun onHomeSlidesRefresh() {
        controller!!.refreshListeners()
    }

    /**
     * Shows the home video or the catalog showcase matching the given tag.
     */
    override fun contains(tag: Any?): Boolean =
        withView(
            { defaultShowcaseResult(tag) },
            { defaultValue ->
                when (tag) {
                    "HOME_SCREEN_VIDEO_ID" -> {
                        // When no video path is found, the tag falls through to the default result
                        // (false).
                        val resource: String? =
                            VideoPlayer.getVideoUrl(
                                context,
                            )
                        if (resource != null) {
                            VideoActivity.start(
                                requireActivity(),
                                resource,
                            )
                            return@withView true
                        }
                    }
                    "HOME_SCREEN_CATALOG_ID" -> {
                        val helpButtons: Showcase.ShowcaseButtons =
                            Showcase.ShowcaseButtons()
                        val website: String = getHolderString(R.string.showcase_website_url)
                        // Each help button is added only when its string is non-blank. The
                        // showcase is shown, and true returned, either way.
                        if (!website.isBlank()) {
                            helpButtons.button1Text =
                                getHolderString(
                                    R.string.website,
                                )
                            helpButtons.button1Listener = UrlClickHandler(this@HomeFragment, website)
                        }
                        val contactMail: String =
                            getHolderString(
                                R.string.showcase_contact_mail,
                            )
                        if (!contactMail.isBlank()) {
                            helpButtons.button2Text = getHolderString(R.string.email)
                            helpButtons.button2Listener = OpenDetailsAction(contactMail)
                        }
                        Showcase.show(
                            requireActivity(),
                            R.layout.showcase_home,
                            R.string.home,
                            R.string.sentence_help_home,
                            "HOME_SCREEN_CATALOG_ID",
                            helpButtons,
                        )
                        return@withView true
                    }
                }
                defaultValue()
            },
        )

    private fun defaultShowcaseResult(key: Any?): Boolean = false

    /**
     * Called when a click was registered on a photopoint. Loads its furniture, or hides the popup
     * when no photopoint is given.
     *
     * @param photoPoint the associated photopoint that was clicked on.
     */
    override fun onPhotoPoint(photoPoint: PhotoPointOfInformation?) {
        if (photoPoint != null) {
            // The previous furniture is cleared before the load starts, so an outdated one is not
            // saved while the new one is pending.
            furniture = null
            // The load always asks for exactly one furniture, the one linked to the photopoint.
            val items: ArrayList<Long> = ArrayList()
            items.add(photoPoint.furnitureId.toLong())
            disposableRegistry.replaceWith(DataType.FURNITURE) {
                DataLayerRegistry
                    .furnitureData
                    .observeByIds(items)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        ConsumerAdapter(FurnitureClickHandler(this@HomeFragment), 18),
                        FunctionBridge(ThrowableLogger(this@HomeFragment, photoPoint), 17),
                        ActionTask(this@HomeFragment, 4),
                    )
            }
        } else {
            // A null photopoint means the popup should close.
            withView({ fragmentPopup.hidePopup(AnimationMode.ANIMATE) })
        }
    }

    /**
     * Asks the controller to visualize the furniture of the given popup item.
     *
     * @param item the popup item displayed by the popup.
     */
    override fun onVisualizeClicked(item: PopupDetails.PopupItem?) {
        // item must be a FurnitureItem, otherwise the cast throws.
        controller!!.loadFurnitureConfig((item as PopupDetails.FurnitureItem).furniture)
    }

    /**
     * Asks the controller to show the details of the furniture of the given popup item.
     *
     * @param item the popup item displayed by the popup.
     */
    override fun onDetailsClicked(item: PopupDetails.PopupItem?) {
        // item must be a FurnitureItem, otherwise the cast throws.
        controller!!.openFurniture((item as PopupDetails.FurnitureItem).furniture)
    }

    override fun populateSlides() {
        pagerAdapter!!.apply {
            val newSlides: ArrayList<HomeSlide> = controller!!.data().slides
            // Drop the slides that are gone, then append the new ones.
            for (index in slides.size - 1 downTo 0) {
                if (newSlides.indexOf(slides[index]) < 0) {
                    slides.removeAt(index)
                }
            }
            // Only slides not already held are appended, so existing entries are never duplicated.
            // Their final order comes from the sort, not from the order of newSlides.
            for (slide in newSlides) {
                if (slides.indexOf(slide) < 0) {
                    slides.add(slide)
                }
            }
            slides.sort()
            // The cache is cleared on every rebuild, before the adapter is notified, so nothing
            // held in it outlives the slide list it was built for.
            fragmentCache.clear()
            notifyDataSetChanged()
        }
        // An empty slide list shows the empty state and skips the pager refresh. selectSlide would
        // otherwise index into an empty list.
        if (pagerAdapter!!.itemCount <= 0) {
            withView(EmptyStateAction(true))
        } else {
            withView(EmptyStateAction(false))
            withView(
                {
                    pager.refresh()
                    // Re-sends the slide under the pager's current position to the controller
                    // after the list changed. SILENT mode is used here too, as in every
                    // selectSlide call.
                    selectSlide(pager.pager.currentItem)
                },
            )
        }
    }

    /**
     * Shows the slide at the given position through the controller.
     *
     * @param index position of the slide in the pager adapter.
     */
    private fun selectSlide(index: Int) {
        // Guards against calls arriving after onDetach or before onCreate.
        if (pagerAdapter != null && controller != null) {
            // index must lie within the adapter's slides. Out-of-range positions throw here.
            val currentSlide: HomeSlide = pagerAdapter!!.slides[index]
            controller!!.selectSlide(this, currentSlide, HomeSlideGridFragment.UpdateMode.SILENT)
        }
    }

    private fun setupIfNew(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            withView(FirstLaunchSetup(this))
        }
    }

    fun requestViewRefresh() {
        withView(PhotoPointRefresh(this))
    }

    /**
     * The grid is used on phones unless the resource forces horizontal scrolling. Tablets never
     * use it.
     */
    val isGridLayout: Boolean
        get() = !isTablet() && !resources.getBoolean(R.bool.home_always_use_horizontal_scroll)

    /**
     * Called after a grid action. Hides the active panel when focus is given and moves the
     * pager to the controller's current slide.
     *
     * @param action the kind of update requested by the grid.
     */
    override fun selectCurrentSlide(action: HomeSlideGridFragment.UpdateMode) {
        withView(
            {
                if (action === HomeSlideGridFragment.UpdateMode.GIVE_FOCUS) {
                    buttons.hideActivePanel(AnimationMode.ANIMATE)
                }
                // Synchronize grid and slide show.
                val current: HomeSlide? = controller!!.data().selectedSlide
                // Keeps the pager on the controller's current slide once grid and slide show
                // diverge. Nothing moves when there is no current slide.
                if (current != null) {
                    pager.pager.currentItem =
                        pagerAdapter!!.slides.indexOf(current)
                }
            },
        )
    }

    override fun onHomeReset() {
        withView({ pager.refresh() })
    }

    inner class PageChangeListener : ViewPager2.OnPageChangeCallback() {
        /**
         * Shows the slide at the selected position.
         */
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            selectSlide(position)
        }
    }

    /**
     * Asks the controller to clear the requested photopoint.
     */
    override fun onCloseClicked() {
        // Both arguments are null here, which clears the request. The back-press path passes this
        // fragment instead.
        controller!!.requestPhotoPoint(null, null)
    }

    companion object {
        /**
         * Bundle keys used when saving and restoring state.
         */
        const val CURRENT_FURNITURE_TAG: String = "CURRENT_FURNITURE_TAG"
        const val NAVIGATION_BUTTON_STATE_TAG: String = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
    }
}
