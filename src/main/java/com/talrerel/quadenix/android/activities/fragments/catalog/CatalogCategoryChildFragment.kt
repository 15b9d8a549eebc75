/*
 * Shows a catalog item's children (categories, furnitures and server captures) in a grid, loading
 * them from a reactive flow that is chosen by the item's display mode. onAttach gets the
 * controller from messageDisplay and registers the fragment, so it must run before onCreate, whose
 * adapter setup dereferences the controller. onCreateView builds the grid and hides the recycler.
 * setOptions decides whether to reload and hands the flow to a CategoryChildLoader under
 * ChildrenEvent.DATA. onDataShown then restores the saved scroll position and any preselection.
 * Every row click goes to the selection mode first and reaches the controller only when the
 * selection mode does not consume it.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import app.gallery.FurnitureAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import app.catalog.CatalogItemIndexSetter
import app.catalog.CategoryCatalogFilter as CategoryChildrenMapper
import app.catalog.CategoryListMapper
import app.catalog.CategoryParametricLoader
import app.catalog.FurnitureSearchCategoryQuery as FilterMapper
import app.catalog.IdsItemsQuery
import app.catalog.LambdaMapper
import app.catalog.RecyclerViewFadeInAnimator
import app.catalog.RecyclerViewProvider
import app.catalog.RecyclerViewProvider as RecyclerViewScrollPositionProvider
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import catalog.CatalogView as CatalogController
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import app.accessories.FurnitureDataSource as FurnitureData
import app.data.row.DataLayerRegistry
import app.catalog.LambdaMapper as FunctionAdapter
import kotlin.jvm.internal.Ref
import coroutines.ExceptionUtils
import app.settings.AppParameters
import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import app.adapter.SelectionActionMode
import app.configurator2.ConfiguratorSettings as RefreshManager
import app.database.StorageHolder
import app.deeplink.AnimationMode
import app.deeplink.GlideUtils
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.getHolderString
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function as RxFunction
import org.reactivestreams.Publisher
import io.reactivex.rxjava3.internal.operators.flowable.FlowableToListSingle
import io.reactivex.rxjava3.internal.operators.single.SingleCache
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapPublisher
import io.reactivex.rxjava3.internal.operators.flowable.FlowableEmpty

/**
 * Lists the children (categories, furnitures, captures) of a [CatalogItem].
 */
class CatalogCategoryChildFragment
    : BaseFragment<CatalogCategoryChildFragment.CategoryChildViewHolder>(), FurnitureAdapter.FurnitureItemListener, SelectionActionMode.SelectionActionModeListener,
    SectionedAdapter.DataListener {
    // Read once, on first access, from the fragment arguments; a missing or mistyped entry makes
    // the cast fail there.
    internal val catalogItem by lazy {
        requireArguments().getSerializable(
            "CATALOG_ITEM_KEY"
        ) as CatalogItem
    }

    // Assigned in onCreate; any adapter callback or view setup before that throws.
    lateinit var adapter: FurnitureAdapter
    private lateinit var selectionMode: SelectionActionMode<FurnitureAdapter.FurnitureItem>

    // Non-null only between onAttach and onDetach; every `!!` on it in this class relies on being
    // called within that window.
    internal var catalogController: CatalogController? = null

    // True only when a navigator exists and reports loading; it forces a single column, a
    // horizontal grid, and is passed to the adapter as well.
    private val isNavigatorLoading: Boolean
        get() {
            val navigator = catalogController!!.navigator
            return navigator != null && navigator.isLoading()
        }

    // handleItemClick returning true means the selection mode consumed the click, so the
    // controller is not told.
    override fun onFurnitureAction(item: FurnitureAdapter.FurnitureItem, furniture: Furniture) {
        if (selectionMode.handleItemClick(item)) {
            return
        }
        catalogController!!.onFurnitureToggled(furniture, false)
    }

    override fun createViewHolder(root: View): CatalogCategoryChildFragment.CategoryChildViewHolder = CategoryChildViewHolder(root)

    // Search results return before the fullscreen check; in fullscreen the screen id is passed to
    // messageDisplay only when AppParameters reports that screen enabled.
    override fun onResume() {
        super.onResume()
        if (catalogItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS) {
            return
        }
        if (catalogController!!.displayMode === CatalogController.DisplayMode.FULLSCREEN) {
            if (AppParameters.isScreenEnabled(
                    requireContext(),
                    "CATALOG_SCREEN_FURNITURES_ID"
                )
            ) {
                messageDisplay!!.hasItem("CATALOG_SCREEN_FURNITURES_ID")
            }
        }
    }

    // Same selection-first rule: the furniture reaches the controller's onFurnitureDeleted only
    // when the selection mode did not take the click.
    override fun onFurnitureVisualize(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        index: Int
    ) {
        if (selectionMode.handleItemClick(item)) {
            return
        }
        catalogController!!.onFurnitureDeleted(furniture)
    }

    // A capture row click is forwarded to onCaptureSaved unless the selection mode consumed it.
    override fun onServerCaptureSelected(
        item: FurnitureAdapter.FurnitureItem,
        capture: ServerCapture
    ) {
        if (selectionMode.handleItemClick(item)) {
            return
        }
        catalogController!!.onCaptureSaved(capture)
    }

    // The return value reports whether the selection mode handled the click: true means consumed,
    // false means the controller was notified through onFurnitureClicked.
    override fun canSelectFurniture(
        item: FurnitureAdapter.FurnitureItem,
        furniture: Furniture,
        index: Int
    ): Boolean {
        val handled = selectionMode.handleItemClick(item)
        if (handled) {
            return true
        }
        catalogController!!.onFurnitureClicked(furniture)
        return false
    }

    override fun onFurnitureRemoved(item: FurnitureAdapter.FurnitureItem, furniture: Furniture) {}

    // Footer links are opened through ExceptionUtils.openLink with the hosting activity.
    override fun onFooterLinkClicked(url: String) {
        ExceptionUtils.openLink(requireActivity(), url)
    }

    override fun onActionItemSelected() {}
    override fun onActionModeDestroyed() {}
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu) {}
    // The fragment registers with the controller here through onValueUpdated; onDetach undoes this
    // with onFieldChanged before clearing the reference.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        catalogController = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogController
        catalogController!!.onValueUpdated(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The catalog must already be set on the item; a null catalog throws here, before the
        // adapter exists.
        val catalog = catalogItem.catalog!!
        val scaleType = GlideUtils.getPhotoStyle(catalog, catalogItem.category)
        // Visualization mode is fixed when the adapter is built, so later display mode changes do
        // not reach this adapter instance.
        val isVisualization = catalogController!!.displayMode === CatalogController.DisplayMode.VISUALIZATION
        adapter = FurnitureAdapter(
            this, messageDisplay!!, catalogItem.catalog,
            scaleType, isVisualization, isNavigatorLoading
        )
        // The fragment listens to its own adapter, so the FurnitureItemListener callbacks above
        // are what the rows invoke.
        adapter.listeners.add(this)
        val replacement =
            catalogItem.displayMode === CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT
        // Only COLLECTION_FOR_REPLACEMENT allows selecting, and then only one item at a time;
        // every other mode uses NONE.
        val selectionMode =
            if (replacement) SelectionActionMode.SelectionMode.SINGLE_SELECTION else SelectionActionMode.SelectionMode.NONE
        this.selectionMode = SelectionActionMode(adapter, this, selectionMode)
        if (replacement) {
            // The two resource flags are read only in replacement mode, so dimming and schematics
            // stay off in all other modes whatever the resources say.
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_alpha_selection)) {
                adapter.dimUnavailable = true
            }
            if (resources.getBoolean(R.bool.configurator_catalog_replacement_schematic_view)) {
                adapter.showSchematics = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the parent, because the fragment manager adds the returned
        // root itself.
        val root = inflater.inflate(R.layout.fragment_furniture_grid, parent, false)
        attachContent(root, savedInstanceState)
        withView<CategoryChildViewHolder> {
            // Example: extendedCells or a loading navigator gives 1 column; otherwise showAll
            // counts as FULLSCREEN and uses categorychild_recyclers_columns, DRAWER uses the
            // in-drawer count, VISUALIZATION its own count, and any other mode falls back to the
            // fullscreen count.
            val spanCount =
                if (adapter.extendedCells || isNavigatorLoading) 1 else when (if (catalogController!!.data().showAll) CatalogController.DisplayMode.FULLSCREEN else catalogController!!.displayMode) {
                    CatalogController.DisplayMode.DRAWER -> this
                        .resources
                        .getInteger(R.integer.categorychild_recyclers_indrawer_columns)
                    CatalogController.DisplayMode.VISUALIZATION -> this
                        .resources
                        .getInteger(R.integer.categorychild_recyclers_visualization_columns)
                    CatalogController.DisplayMode.FULLSCREEN -> this
                        .resources
                        .getInteger(R.integer.categorychild_recyclers_columns)
                    else -> this.resources.getInteger(R.integer.categorychild_recyclers_columns)
                }
            val margin = this
                .resources
                .getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin)
            // A loading navigator lays the grid out horizontally; together with the single column
            // above, that gives one scrolling row.
            val grid = RecyclerSetup.createGrid(
                recycler, adapter, if (!isNavigatorLoading) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
            )
            grid.setSpanCount(spanCount)
            // The fragment becomes the grid's data listener, which is how onDataShown gets
            // invoked.
            grid.setDataListener(this@CatalogCategoryChildFragment)
            grid.addSpacing(margin)

            // Side padding matches the item margin given to addSpacing, so the outer edges get the
            // same margin as the items.
            recycler.setPadding(margin, 0, margin, 0)
            // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size,
            // so content updates skip a full relayout.
            recycler.setHasFixedSize(true)
            val emptyView = root.findViewById<TextView>(android.R.id.empty)
            val isSearch = catalogItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS
            // Bookmarks are checked before search, so a bookmarks item shows the empty-favorite
            // sentence; search shows "0 " followed by the results string; any other mode shows
            // catalog_empty.
            emptyView.text =
                if (catalogItem.displayMode === CatalogItem.DisplayMode.BOOKMARKS) getHolderString(R.string.sentence_empty_favorite) else if (isSearch) "0 " + getHolderString(
                    R.string.results
                ) else getHolderString(R.string.catalog_empty)
            grid.emptyView = emptyView
            addRecyclerSetup(grid)
            // The recycler starts fully faded out at once; onDataShown later passes it to
            // RecyclerViewFadeInAnimator, so rows are not seen before the data arrives.
            ViewAnimator.create(recycler, Transition2.ALPHA_OUT)
                .setTiming(AnimationMode.INSTANT)
                .start()
        }
        return root
    }

    override fun onDestroyView() {
        withView<CategoryChildViewHolder> {
            val item: CatalogItem? = catalogItem
            val target = this@CatalogCategoryChildFragment
            val recyclerView = recycler
            // Remembers the first visible item so that the position can be restored later.
            if (item != null) {
                // Runs before super.onDestroyView(), while the holder's recycler is still in
                // place; the index is written into the catalog item, which onDataShown later reads
                // and clears.
                RecyclerSetup.observeFirstVisibleItem(
                    target,
                    RecyclerViewScrollPositionProvider(recyclerView),
                    CatalogItemIndexSetter(item)
                )
            }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        // Unregisters before the reference is dropped; after this line any controller access
        // throws until the next onAttach.
        catalogController!!.onFieldChanged(this)
        catalogController = null
        super.onDetach()
    }

    override fun setOptions(vararg updatesLayer: RefreshManager.ConfiguratorPanel) {
        withView<CategoryChildViewHolder> {
            var canRefresh = BaseActivity.shouldRefresh(
                RefreshManager.ConfiguratorPanel.CATEGORY_CHILDREN,
                refreshables = *updatesLayer
            )
            // Without any explicit panel, only an empty list is reloaded.
            if (canRefresh && updatesLayer.isEmpty()) {
                canRefresh = adapter.listItems.isEmpty()
            }
            if (canRefresh) {
                // The loading view is scheduled before the flow starts and flushed in onDataShown
                // once data is shown.
                loadingView.schedule(false)
                // In visualization mode only displayable furnitures are requested; every other
                // controller mode asks for all of them.
                val displayable =
                    if (catalogController!!.displayMode === CatalogController.DisplayMode.VISUALIZATION) FurnitureData.DisplayableFilter.ONLY_DISPLAYABLE else FurnitureData.DisplayableFilter.ALL
                // COLLECTION and COLLECTION_FOR_REPLACEMENT share one flow, and any mode not
                // listed falls back to the direct-children flow.
                val load = when (catalogItem.displayMode) {
                    CatalogItem.DisplayMode.ALL_CHILDREN -> categoryChildrenFlow(displayable)
                    CatalogItem.DisplayMode.BOOKMARKS -> bookmarksFlow()
                    CatalogItem.DisplayMode.COLLECTION, CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT -> collectionFlow(
                        displayable
                    )
                    CatalogItem.DisplayMode.SEARCH_RESULTS -> searchResultsFlow(displayable)
                    CatalogItem.DisplayMode.DIRECT_CHILDREN -> directChildrenFlow(displayable)
                    else -> directChildrenFlow(displayable)
                }
                // A fresh list and state flag are made for each reload and shared only with the
                // new loader.
                val items = ArrayList<FurnitureAdapter.FurnitureItem>()
                val loadState = Ref.BooleanRef()
                // The loader is stored under ChildrenEvent.DATA, the enum's only key, with the
                // view holder passed along as the last argument.
                disposableRegistry.replaceWith(
                    ChildrenEvent.DATA,
                    CategoryChildLoader(load as Flowable<CategoryChild>, items, this@CatalogCategoryChildFragment, loadState, this)
                )
            }
            // Checked separately from the reload above. A bookmark update re-binds the current
            // rows, their states built again (a row's heart reads the bookmarks anew), even when
            // no reload runs.
            if (BaseActivity.shouldRefresh(
                    RefreshManager.ConfiguratorPanel.BOOKMARKS,
                    refreshables = *updatesLayer
                )
            ) {
                adapter.notifyAllPositionsChanged()
            }
        }
    }

    // Called once the grid has shown its data; it restores scroll, fades the recycler in,
    // preselects, and releases the loading view.
    override fun onDataShown() {
        withView<CategoryChildViewHolder> {
            val item: CatalogItem? = catalogItem
            val target = this@CatalogCategoryChildFragment
            val recyclerView = recycler
            val position: Int?
            if (item != null) {
                // The saved position is taken and cleared in one step, so it is applied once.
                // Example: index 12 saved on view destruction is used on the next show, and later
                // data updates pass null.
                position = item.position
                item.position = null
            } else {
                position = null
            }
            RecyclerSetup.applySpanCount(
                target,
                adapter,
                position,
                RecyclerViewProvider(recyclerView)
            )
            target.withView(RecyclerViewFadeInAnimator(recyclerView))
            // In replacement mode with a configuration, the configured furniture is selected so
            // the current choice shows as the single selection.
            if (catalogItem.displayMode === CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT && catalogItem.configuration != null) {
                val configured = catalogItem.configuration!!.furniture(true)
                selectionMode.selectItem(adapter.createItem(configured))
            }
            loadingView.flushPending()
        }
    }

    /**
     * The categories of the item's category, or the root or main categories of the catalog, then their children.
     */
    private fun categoryChildrenFlow(
        displayable: FurnitureData.DisplayableFilter
    ): Flowable<*> {
        // With a category, only that one category goes to categoriesFlow; without one, version 2
        // data starts from the root categories and older data from the catalog's main categories.
        val followed = if (catalogItem.category != null) {
            val categoryData = DataLayerRegistry.categoryData
            val category = catalogItem.category
            val catalog = catalogItem.catalog!!
            val categories = ArrayList<Category>()
            if (category != null) {
                categories.add(category)
            }
            FlowableToListSingle(categoryData.categoriesFlow(categories, catalog))
        } else {
            val categories = if (DataLayerRegistry.versionData.isVersion2()) {
                DataLayerRegistry.categoryData.rootCategoriesFlow()
            } else {
                DataLayerRegistry.categoryData
                    .mainCategoriesFlow(catalogItem.catalog!!)
            }
            // concatMapEager subscribes the mapped flows at once but emits them in source order;
            // the outer list collector waits for all of them before emitting one list.
            FlowableToListSingle(
                FlowableToListSingle(categories).toFlowable()
                    .concatMapEager(FunctionAdapter(CategoryChildrenMapper(this), 2) as RxFunction<Any, Publisher<Any>>, Flowable.bufferSize(), Flowable.bufferSize())
            )
        }
        // Subscribed twice: once for the children, once for the category list.
        val children = SingleCache(followed)
        // Thanks to SingleCache the category query runs once; the CategoryParametricLoader output
        // is emitted first, and the CategoryListMapper output follows only after it completes,
        // both built from the same cached list.
        return SingleFlatMapPublisher(children, LambdaMapper(CategoryParametricLoader(this, displayable), 1) as RxFunction<Any, Publisher<Any>>)
            .cast(CategoryChild::class.java)
            .concatWith(SingleFlatMapPublisher(children, FunctionAdapter(CategoryListMapper, 3) as RxFunction<Any, Publisher<CategoryChild>>))
    }

    /**
     * The bookmarked items.
     */
    private fun bookmarksFlow(): Flowable<*> {
        // The bookmarked ids are gathered into one list before IdsItemsQuery turns them into
        // catalog children.
        val bookmarks = StorageHolder.bookmarkStorage.observeFurnitureIds()
        return FlowableToListSingle(bookmarks).toFlowable()
            .concatMapEager(LambdaMapper(IdsItemsQuery, 0) as RxFunction<Any, Publisher<Any>>, Flowable.bufferSize(), Flowable.bufferSize())
            .cast(CategoryChild::class.java)
    }

    /**
     * The furnitures matching the current search, in the item's collection or category.
     */
    private fun searchResultsFlow(
        displayable: FurnitureData.DisplayableFilter
    ): Flowable<*> {
        // A collection takes precedence over a category; the collection branch excludes rooms,
        // while directChildrenFlow and collectionFlow include them.
        val search = catalogController!!.data().search
        return if (catalogItem.collection != null) {
            val id = catalogItem.collection!!.id()
            DataLayerRegistry.furnitureData.observeByCatalog(
                catalogItem.catalog!!,
                id,
                catalogController!!.parametricInformation(),
                search,
                displayable,
                FurnitureData.RoomInclusion.EXCLUDE_ROOMS
            )
                .cast(CategoryChild::class.java)
        } else {
            val categoryData = DataLayerRegistry.categoryData
            val category = catalogItem.category
            val catalog = catalogItem.catalog!!
            val categories = ArrayList<Category>()
            if (category != null) {
                categories.add(category)
            }
            // With no category the list passed to categoriesFlow is empty; the FilterMapper then
            // applies the search and displayable filter to whatever categories come back.
            FlowableToListSingle(categoryData.categoriesFlow(categories, catalog))
                .flatMapPublisher(LambdaMapper(FilterMapper(search, this, displayable), 2) as RxFunction<Any, Publisher<Any>>)
        }
    }

    /**
     * The furnitures of the item's category, followed by its captures.
     */
    private fun directChildrenFlow(
        displayable: FurnitureData.DisplayableFilter
    ): Flowable<*> {
        // Without a category there is nothing to observe, so FlowableEmpty.INSTANCE is returned in place of a
        // furniture flow.
        if (catalogItem.category == null) {
            return FlowableEmpty.INSTANCE
        }
        val category = catalogItem.category!!
        // concatWith subscribes to the category's captures only after the furniture flow
        // completes, so all furnitures come before any capture.
        return DataLayerRegistry.furnitureData
            .observeByCategory(
                category,
                catalogController!!.parametricInformation(),
                displayable,
                FurnitureData.RoomInclusion.INCLUDE_ROOMS
            )
            .cast(CategoryChild::class.java)
            .concatWith(
                DataLayerRegistry
                    .serverCaptureData
                    .loadCaptures(listOf(category))
            )
    }

    /**
     * The furnitures of the item's collection.
     */
    private fun collectionFlow(
        displayable: FurnitureData.DisplayableFilter
    ): Flowable<*> {
        // Without a collection, FlowableEmpty.INSTANCE is returned, as in directChildrenFlow.
        if (catalogItem.collection == null) {
            return FlowableEmpty.INSTANCE
        }
        val id = catalogItem.collection!!.id()
        // Unlike the search branch, no search is passed here, so the whole collection is observed.
        return DataLayerRegistry.furnitureData
            .observeByCatalog(
                catalogItem.catalog!!,
                id,
                catalogController!!.parametricInformation(),
                null,
                displayable,
                FurnitureData.RoomInclusion.INCLUDE_ROOMS
            )
            .cast(CategoryChild::class.java)
    }

    /**
     * The keys of the subscriptions of this fragment.
     */
    enum class ChildrenEvent {
        /**
         * Keys the subscription made in setOptions, so each reload is registered under this one
         * key.
         */
        DATA
    }

    /**
     * The [ResourceAwareViewHolder] for [CatalogCategoryChildFragment].
     */
    class CategoryChildViewHolder(root: View) : ResourceAwareViewHolder(root) {
        /**
         * Set in the holder's onCreate; setOptions and onDataShown use it, so they must not run
         * before that.
         */
        lateinit var loadingView: AlphaFadeController

        /**
         * The [RecyclerView] of [Furniture]s.
         */
        val recycler: RecyclerView by lazy {
            // Looked up once, on first access, then reused for the holder's lifetime.
            findView<View>(R.id.fragment_furniture_recycler) as RecyclerView
        }

        /**
         * The loading layout is wrapped in an AlphaFadeController, and its text is set to the
         * loading string once, here.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            val parent = root
            val message = getHolderString(R.string.loading)
            val layout: View = parent.findViewById(R.id.item_loading_layout)
            val controller = AlphaFadeController(layout)
            (layout.findViewById<View>(R.id.item_loading_text) as TextView).text = message
            loadingView = controller
        }
    }

    companion object
}
