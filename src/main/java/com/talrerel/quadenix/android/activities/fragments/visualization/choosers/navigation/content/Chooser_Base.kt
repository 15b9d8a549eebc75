/*
 * Base fragment for part choosers. On attach it takes a PartChooserView from messageDisplay for
 * controllerInstanceKey and registers itself with AppController; detach undoes both. onCreateView
 * inflates the layout, sets up the recycler, empty text, background and margins, then lets the
 * subclass attach its list. setOptions and refreshContent turn the navigation item and the
 * controller's selections into a selection list and a selection-to-category map. They pass these
 * to the subclass's prepareItems and post the returned action on the handler, with a delay only on
 * first load.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import app.adapter.SectionedAdapter
import app.chooser.navigation.NavigationItem as ChooserNavigationItem
import app.configurator3.PartChooser
import app.caldaro.ProjectController
import app.deeplink.TypefaceUtils.getColorCompat
import app.search.ui.BaseView
import app.search.ui.PartChooserView as ChooserController
import app.search.ui.PartListView
import app.ui.callback.AccessoryActions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.core.model.interfaces.Optionable
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Accessory
import configurator.data.ConfiguratorData as ProgressTracker
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder

abstract class Chooser_Base(val controllerInstanceKey: BaseView.NavigationEntry) :
    BaseFragment<ResourceAwareViewHolder>(),
    SectionedAdapter.DataListener,
    PartListView,
    AccessoryActions {
    companion object {
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"

        /**
         * navigationItem reads this entry lazily, so it must be in the arguments before first
         * access; a missing entry makes the non-null cast throw.
         */
        fun putNavigationItem(args: Bundle, navigationItem: ChooserNavigationItem) {
            args.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, navigationItem)
        }

        // Runs the block once the given delay has passed since the view was created.
        private fun runAfterDelay(
            fragment: Chooser_Base,
            delay: Long,
            block: () -> Unit
        ) {
            when {
                delay > 0L -> {
                    // The delay is counted from view creation. Example: with a delay of 400 and a
                    // view created 150 ms ago, the block waits 250 ms; if the view was created 500
                    // ms ago, the result is -100 and the block is posted at once. The block is
                    // always posted and never run inline, so it runs after the caller returns.
                    val effectiveDelay = delay - (System.currentTimeMillis() - fragment.viewCreatedAt)
                    when {
                        effectiveDelay > 0L ->
                            fragment.handler.postDelayed({ block() }, effectiveDelay)
                        else ->
                            fragment.handler.post { block() }
                    }
                }
                else -> fragment.handler.post { block() }
            }
        }
    }

    /**
     * Assigned in onAttach and cleared in onDetach; every method treats null as nothing to do.
     */
    var controller: ChooserController? = null
        private set

    val navigationItem by lazy { requireArguments().getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ChooserNavigationItem }

    protected val loadingMessage by lazy { getString(R.string.loading) }

    /**
     * The default is choosable, which is always true; a subclass returns false to turn off both
     * refresh paths.
     */
    protected open fun canChoose(): Boolean = choosable
    val choosable = true

    protected abstract fun attachPartsView()
    protected abstract fun getEmptyText(): String

    override fun createViewHolder(root: View): ResourceAwareViewHolder =
        ChooserViewHolder(root, loadingMessage)

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_part_chooser_content, container, false)
        attachContent(root, savedInstanceState)
        withView<ChooserViewHolder> {
            emptyView.text = this@Chooser_Base.getEmptyText()
            // In centred layouts the recycler wraps its content, so its size can change, and
            // hasFixedSize must stay false.
            if (resources.getBoolean(R.bool.center_part_choosers)) {
                dataRecycler.setHasFixedSize(false)
                (dataRecycler.layoutParams as FrameLayout.LayoutParams)
                    .width = FrameLayout.LayoutParams.WRAP_CONTENT
            } else {
                dataRecycler.setHasFixedSize(true)
            }
            // The background is only set when a controller exists and returns a colour resource,
            // which getColorCompat resolves.
            val backgroundColor = this@Chooser_Base.controller?.getBackgroundColor()
            if (backgroundColor != null) {
                val parent = loadingView.view
                parent.setBackgroundColor(parent.context.getColorCompat(backgroundColor))
            }
            // The same offset is used for both sides; the base value is 0.
            val marginOffset = this@Chooser_Base.getMarginOffset()
            (marginContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = marginOffset
                rightMargin = marginOffset
            }
        }
        // Called after the holder's views are configured, so the subclass finds the empty text and
        // recycler settings already applied.
        attachPartsView()
        // Both branches return root; the only difference is that data needing a reload shows the
        // loading fade.
        return if (this.controller?.data()?.needsReload == true) {
            updateLoadingVisibility()
            root
        } else root
    }

    final override fun setOptions(vararg refreshables: ConfiguratorPanel) {
        super.setOptions(*refreshables)
        // This also needs needsReload to be exactly false, so a null controller or null data skips
        // the refresh; the body then matches refreshContent.
        if (BaseActivity.shouldRefresh(BaseActivity.REFRESH_CONTENT, force = false, refreshables = *refreshables) &&
            this.controller?.data()?.needsReload == false
        ) {
            updateLoadingVisibility()
            withView<ChooserViewHolder> {
                if (this@Chooser_Base.activity == null || !this@Chooser_Base.canChoose()) return@withView
                val filter = this@Chooser_Base.controller ?: return@withView
                var delay: Long = 0

                // A negative section id drops any restriction to a single section.
                val restrictedSectionId = this@Chooser_Base.navigationItem.sectionId
                // A null section id keeps normal lookup. A negative one, such as -1, leaves
                // targetSelections, commonOptions and restricted empty, so prepareItems gets empty
                // input.
                val shouldResetSections = restrictedSectionId != null && restrictedSectionId < 0L
                val sectionRestriction =
                    if (shouldResetSections) null else this@Chooser_Base.navigationItem.findSection(filter.data())

                val targetItemId = this@Chooser_Base.navigationItem.itemId
                val targetSelections = arrayListOf<PartChooser.ChooserSelection>()
                val commonOptions = arrayListOf<Optionable>()
                val selections = filter.getItemsFor(
                    targetItemId,
                    this@Chooser_Base.navigationItem.displayMode.displaysSearchResults()
                )

                // Collect the shown selections and the options of their items.
                if (!shouldResetSections) {
                    for (selection in selections) {
                        // With no restriction, every selection returned by getItemsFor is kept,
                        // and the parts of its items are gathered.
                        if (sectionRestriction == null || selection == sectionRestriction) {
                            targetSelections.add(selection)

                            for (chooserItem in selection.items) {
                                val option = chooserItem.part()
                                if (option != null) commonOptions.add(option)
                            }
                        }
                    }
                }

                val restricted = linkedMapOf<PartChooser.ChooserSelection, PartChooser.ChooserCategory>()

                for (selection in targetSelections) {
                    if (sectionRestriction != null && sectionRestriction != selection)
                        continue
                    // A null item id yields no categories and an empty map. The linked map keeps
                    // the selections in their original order.
                    val matchingCategory = targetItemId?.let { selection.rootCategory.findCategory(it) }
                    if (matchingCategory != null)
                        restricted[selection] = matchingCategory
                }

                // prepareItems runs now, on the calling thread, while the action it returns runs
                // later from the handler.
                val prepareItems = this@Chooser_Base.prepareItems(targetSelections, restricted)

                if (filter.data().isFirstLoad) {
                    // Only a first load waits the platform's medium animation duration, measured
                    // from view creation by runAfterDelay.
                    delay = resources.getInteger(android.R.integer.config_mediumAnimTime)
                        .toLong()
                }

                runAfterDelay(this@Chooser_Base, delay) {
                    this@Chooser_Base.withView<ChooserViewHolder> {
                        // The controller is read again when the block runs; if the fragment has
                        // detached in the meantime, the options are not set, but prepareItems
                        // still runs.
                        this@Chooser_Base.controller?.data()?.options = commonOptions
                        prepareItems()
                        loadingView.flushPending()
                    }
                }

                // Cleared before the posted block runs, so later refreshes post without delay, and
                // updateLoadingVisibility stops fading unless search results are shown.
                filter.data().isFirstLoad = false
            }
        }
    }

    protected abstract fun prepareItems(
        selections: List<PartChooser.ChooserSelection>,
        categoriesMap: Map<PartChooser.ChooserSelection, PartChooser.ChooserCategory>
    ): () -> Unit

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        AppController.getInstance().addListener(this)

        // messageDisplay must be non-null at attach time, and the adapter it creates must be a
        // PartChooserView, or the cast throws.
        controller = (messageDisplay!!.createAdapter(controllerInstanceKey) as ChooserController).apply {
            onValueUpdated(this@Chooser_Base)
        }
    }

    /**
     * Undoes onAttach in reverse: it unregisters, tells the controller, and drops the reference so
     * later refreshes return early.
     */
    final override fun onDetach() {
        AppController.getInstance().removeListener(this)
        controller?.onFieldChanged(this)
        this.controller = null
        super.onDetach()
    }

    public override fun onPartsReset() { }

    override fun showParts(parts: List<PartChooserItem>) {}

    override fun onProgressChanged(newProgress: ProgressTracker.Progress) {}

    final override fun onReloadRequested() {
        controller?.reloadData()
    }

    /**
     * Same pipeline as setOptions, without the refresh-type and needsReload checks.
     */
    final override fun refreshContent() {
        withView<ChooserViewHolder> {
            if (this@Chooser_Base.activity == null || !this@Chooser_Base.canChoose()) return@withView
            val filter = this@Chooser_Base.controller ?: return@withView
            var delay: Long = 0

            // A negative section id drops any restriction to a single section.
            val restrictedSectionId = this@Chooser_Base.navigationItem.sectionId
            val shouldResetSections = restrictedSectionId != null && restrictedSectionId < 0L
            val sectionRestriction =
                if (shouldResetSections) null else this@Chooser_Base.navigationItem.findSection(filter.data())

            val targetItemId = this@Chooser_Base.navigationItem.itemId
            val targetSelections = arrayListOf<PartChooser.ChooserSelection>()
            val commonOptions = arrayListOf<Optionable>()
            val selections = filter.getItemsFor(
                targetItemId,
                this@Chooser_Base.navigationItem.displayMode.displaysSearchResults()
            )

            // Collect the shown selections and the options of their items.
            if (!shouldResetSections) {
                for (selection in selections) {
                    if (sectionRestriction == null || selection == sectionRestriction) {
                        targetSelections.add(selection)

                        for (chooserItem in selection.items) {
                            val option = chooserItem.part()
                            if (option != null) commonOptions.add(option)
                        }
                    }
                }
            }

            val restricted = linkedMapOf<PartChooser.ChooserSelection, PartChooser.ChooserCategory>()

            for (selection in targetSelections) {
                if (sectionRestriction != null && sectionRestriction != selection)
                    continue
                val matchingCategory = targetItemId?.let { selection.rootCategory.findCategory(it) }
                if (matchingCategory != null)
                    restricted[selection] = matchingCategory
            }

            val prepareItems = this@Chooser_Base.prepareItems(targetSelections, restricted)

            if (filter.data().isFirstLoad) {
                delay = resources.getInteger(android.R.integer.config_mediumAnimTime)
                    .toLong()
            }

            runAfterDelay(this@Chooser_Base, delay) {
                this@Chooser_Base.withView<ChooserViewHolder> {
                    this@Chooser_Base.controller?.data()?.options = commonOptions
                    prepareItems()
                    loadingView.flushPending()
                }
            }

            filter.data().isFirstLoad = false
        }
    }

    final override fun updateLoadingVisibility() =
        withView<ChooserViewHolder> {
            val controller = this@Chooser_Base.controller ?: return@withView
            // The loading fade only runs when search results are shown or before the first load
            // has cleared isFirstLoad.
            if (this@Chooser_Base.navigationItem.displayMode.displaysSearchResults() || controller.data().isFirstLoad)
                loadingView.animateAlpha()
        }

    public override fun onTargetsChanged() {}
    public override fun onPartsLoading() {}

    class ChooserViewHolder(
        root: View,
        private val loadingMessage: String
    ) : ResourceAwareViewHolder(root) {
        /**
         * These lateinit views are set in onCreate; reading them earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var loadingView: AlphaFadeController
            private set
        lateinit var dataRecycler: RecyclerView
            private set

        fun recyclerView(): RecyclerView = dataRecycler
        var placeholderView: View? = null
        lateinit var emptyView: TextView
            private set
        var pendingRefresh = false
        lateinit var marginContainer: View
            private set

        override fun onCreate(savedInstanceState: Bundle?) {
            dataRecycler = findView(R.id.fragment_part_chooser_recycler) as RecyclerView
            emptyView = findView(R.id.fragment_part_chooser_empty) as TextView
            val loadingLayout = root.findViewById<View>(R.id.item_loading_layout)
            val loading = AlphaFadeController(loadingLayout)
            (loadingLayout.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingMessage
            loadingView = loading
            marginContainer = findView(R.id.fragment_part_chooser_content_container)
        }
    }

    final override fun updateAccessory(productId: Long, accessory: Accessory) {}

    final override fun removeAccessory(accessory: Accessory) {}

    final override fun addAccessory(accessory: Accessory) {}

    override fun handleResult(item: ProjectController.LoadingItem) {}

    final override fun clearAccessories() {}

    /**
     * Subclasses that override this call super, so the controller is still told the chooser is
     * shown.
     */
    override fun onDataShown() {
        controller?.onChooserShown()
    }

    /**
     * Computed once on first access: a later change to the back button state is ignored, and an
     * access before attach caches false.
     */
    val leftMarginEnabled by lazy {
        hasBackButton() && !resources.getBoolean(R.bool.center_part_choosers)
    }

    /** The container shows its back button over this list: the chooser is below its root. */
    fun hasBackButton(): Boolean =
        controller?.data()?.buttonStates?.isButtonOn(ChooserController.PartChooserAction.BACK) == true

    /**
     * Resolved once from resources on first access.
     */
    val backButtonSize by lazy {
        resources.getDimensionPixelOffset(R.dimen.navigation_back_button_size)
    }

    /**
     * Subclasses override this to indent the content container; onCreateView applies the value to
     * both the left and right margins.
     */
    open fun getMarginOffset(): Int = 0

}
