/*
 * Shows the categories of one catalog entry as a grid of cells with section headers, driven by a
 * CatalogItem passed in the fragment arguments and by the CatalogView taken from messageDisplay.
 * The calls must come in lifecycle order: onAttach sets controller, onCreate reads the item and
 * builds the CategoryAdapter from both, and onCreateView configures the RecyclerView around that
 * adapter. setOptions picks a category Flowable and registers a GridLoader under
 * LoadMode.CATEGORIES. When the adapter reports data, onDataShown restores a saved scroll position
 * and fades the list in. onDestroyView arranges for the first visible item to be written back into
 * the same CatalogItem.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import io.reactivex.rxjava3.core.Flowable as Flow
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerSetup
import app.adapter.SectionedAdapter
import app.catalog.CatalogItemIndexSetter
import app.catalog.RecyclerViewFadeInAnimator
import app.catalog.RecyclerViewProvider
import app.catalog.RecyclerViewProvider as RecyclerViewReference
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings
import app.data.row.DataLayerRegistry
import app.deeplink.AnimationMode
import app.deeplink.GlideUtils
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.util.ScaleType
import catalog.CatalogView
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.adapters.CategoryAdapter.CellStyle
import com.talrerel.quadenix.android.adapters.CategoryAdapter.HeaderStyle
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.server.Category
import diagnostics2.CategoryLogger
import diagnostics2.ErrorReport
import listeners.CategoryListener
import parameters.AppParameters.AppParameterHelpers as ScreenSettings
import ui.widgets.AlphaFadeController
import ui.widgets.ResourceAwareViewHolder
import java.io.IOException

/**
 * The fragment is its own CategoryListener, so clicks go to onCategoryClicked, and its own
 * DataListener, so onDataShown runs when the adapter shows data; the generic argument fixes the
 * holder type used by every withView block.
 */
class CatalogCategoryGridFragment : BaseFragment<CatalogCategoryGridFragment.CategoryViewHolder>(), CategoryListener, SectionedAdapter.DataListener {
    /**
     * Assigned only in onCreate from "CATALOG_ITEM_KEY"; most members dereference it with !!, so
     * the fragment must be created with that argument.
     */
    private var catalogItem: CatalogItem? = null

    var adapter: CategoryAdapter? = null

    /**
     * When true at onStart, showLoadError runs; setOptions resets it to false whenever it starts a
     * load.
     */
    var needsReload = false
    /**
     * Set in onAttach and cleared in onDetach; onCreate, columnCount and onCategoryClicked
     * dereference it, so they depend on running between those two calls.
     */
    var controller: CatalogView? = null

    /**
     * Key for disposableRegistry.replaceWith; with a single constant, each new load in setOptions
     * occupies the same slot as the previous one.
     */
    enum class LoadMode {
        CATEGORIES
    }

    override fun createViewHolder(root: View): CatalogCategoryGridFragment.CategoryViewHolder {
        return CategoryViewHolder(root)
    }

    class CategoryViewHolder(root: View) : ResourceAwareViewHolder(root) {
        lateinit var recycler: RecyclerView
        lateinit var loadingView: AlphaFadeController

        /**
         * The loading text comes from a string resource, and the layout is wrapped in an
         * AlphaFadeController that setOptions animates when a load starts.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            recycler = findView(R.id.recycler)
            val readView = root
            val loadingText = resources.getString(R.string.loading)
            val loadingLayout = readView.findViewById<View>(R.id.item_loading_layout)
            val fadeController = AlphaFadeController(loadingLayout)
            (loadingLayout.findViewById<View>(R.id.item_loading_text) as TextView).text = loadingText
            loadingView = fadeController
        }
    }

    /**
     * Does nothing unless the item holds CATEGORIES content and the controller is not in HOME
     * mode; only then is the screen setting checked.
     */
    override fun onResume() {
        super.onResume()
        when {
            catalogItem!!.contentType != CatalogItem.ContentType.CATEGORIES -> return
            controller!!.displayMode === CatalogView.DisplayMode.HOME -> {}
            ScreenSettings.isScreenEnabled(requireContext(), "CATALOG_SCREEN_CATEGORY_ID") -> messageDisplay!!.hasItem(
                "CATALOG_SCREEN_CATEGORY_ID"
            )
            else -> {}
        }
    }

    @SuppressLint("InflateParams")
    fun showLoadError() {
        // Builds a displayed ErrorReport from a RuntimeException, replaces its text with the
        // generic error string, submits a CategoryLogger for the current category, and hands the
        // report state to messageDisplay.
        val host = messageDisplay!!
        val report = ErrorReport.writer
            .displayed(RuntimeException("Cannot load category !"))
        report.state.text = getString(R.string.error_generic)
        ErrorReport.writer.submit(
            CategoryLogger(catalogItem!!.category)
        )
        host.handle(report.state)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws ClassCastException if the adapter created for navigationEntry is not a
        // CatalogView.
        controller = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The names are read from assets only while the shared field is null; after an IOException
        // the empty list is still stored and reported silently, so later instances do not retry.
        randomCategoryNames =
            randomCategoryNames
                .takeIf { it != null }
                ?: ArrayList<String>().also {
                    try {
                        it.addAll(requireContext().assets.list("randomcategories")!!)
                    } catch (exception: IOException) {
                        AppController.getReportHandler()
                            .report(ErrorReport.writer.silentReport(exception).state)
                    }
                }
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getSerializable returns the stored CatalogItem; without arguments catalogItem stays
            // null and the !! just below throws.
            catalogItem = requireArguments().getSerializable("CATALOG_ITEM_KEY") as CatalogItem
        }

        // Items with a catalog take their photo style from GlideUtils for that catalog and
        // category; items without one fall back to PARENT_POLICY.
        val scaleType =
            if (catalogItem!!.catalog != null) {
                GlideUtils.getPhotoStyle(catalogItem!!.catalog!!, catalogItem!!.category)
            } else {
                ScaleType.PARENT_POLICY
            }
        val hasAlternative =
            resources.getBoolean(
                R.bool.use_alternative_springboard,
            )
        val headerStyle = if (hasAlternative) HeaderStyle.WITH_PHOTO else HeaderStyle.SIMPLE
        // For example, a SPRINGBOARD item with the alternative springboard flag gets
        // TINY_SIDE_PHOTO and without it gets TINY_PHOTO; any other item gets SMALL in
        // VISUALIZATION mode and BASIC otherwise.
        val cellStyle =
            if (catalogItem!!.displayMode == CatalogItem.DisplayMode.SPRINGBOARD) {
                if (hasAlternative) CellStyle.TINY_SIDE_PHOTO else CellStyle.TINY_PHOTO
            } else {
                if (controller!!.displayMode === CatalogView.DisplayMode.VISUALIZATION) {
                    CellStyle.SMALL
                } else {
                    CellStyle.BASIC
                }
            }
        // isNavigatorLoading is read once here, so the adapter keeps the value the navigator had
        // during onCreate.
        adapter =
            CategoryAdapter(
                this, cellStyle, headerStyle, scaleType,
                randomCategoryNames!!, isNavigatorLoading,
            )
        adapter!!.listeners.add(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_categories, container, false)
        attachContent(rootView, savedInstanceState)

        withView<CategoryViewHolder> {
            // MAIN_CATEGORIES content shows the no-catalog text when empty; any other content
            // shows the no-category-content text.
            val emptyText = rootView.findViewById<TextView>(android.R.id.empty)
            emptyText.text =
                getString(
                    if (catalogItem!!.contentType == CatalogItem.ContentType.MAIN_CATEGORIES)
                        R.string.no_catalog else R.string.no_category_content,
                )

            val spacing =
                resources
                    .getDimensionPixelOffset(R.dimen.category_recyclers_itemsmargin)

            // The third argument is 1 while the navigator is not loading and 0 while it is.
            RecyclerSetup.Factory
                .createGrid(recycler, adapter!!, if (!isNavigatorLoading) 1 else 0)

                .apply {
                    setSpanCount(columnCount)
                    addSpacing(spacing)
                    setDataListener(this@CatalogCategoryGridFragment)
                    // Both header layouts span the full row, so a header is never placed in a
                    // single column beside cells.
                    addFullSpanViewTypes(

                        R.layout.item_category_header, R.layout.item_category_header_withphoto,
                    )
                    emptyView = emptyText
                    addRecyclerSetup(this)
                }

            // Horizontal padding equals the item spacing, so the outer edges match the gaps
            // between columns.
            recycler.setPadding(spacing, 0, spacing, 0)
            recycler.setHasFixedSize(true)
            // The list is hidden instantly here; it becomes visible again only when onDataShown
            // applies RecyclerViewFadeInAnimator.
            ViewAnimator.create(recycler, Transition2.ALPHA_OUT).apply {
                setTiming(AnimationMode.INSTANT)
                start()
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        // Before the view goes away, the first visible item is observed into catalogItem through
        // CatalogItemIndexSetter; onDataShown later reads that position from the item and clears
        // it.
        withView<CategoryViewHolder> {
            val item = catalogItem
            val anchor = this@CatalogCategoryGridFragment

            recycler
                .also {
                    if (item != null) {
                        RecyclerSetup.Factory.observeFirstVisibleItem(
                            anchor, RecyclerViewProvider(it),
                            CatalogItemIndexSetter(item)
                        )
                    }
                }
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()

        // needsReload is only reset in setOptions, so the error shows on each start until a load
        // has begun.
        if (this.needsReload) {
            showLoadError()
        }
    }

    override fun setOptions(vararg refreshables: ConfiguratorSettings.ConfiguratorPanel) {
        withView<CategoryViewHolder> {
            // Loads only while the adapter shows its empty state, as the catalog list does.
            if (adapter!!.isEmptyState) {
                loadingView.animateAlpha()
                needsReload = false
                val item = catalogItem
                // A missing category selects the catalog's main categories instead of a category's
                // children.
                val noCategory = item!!.category == null

                // Source choice: MAIN_CATEGORIES content uses rootCategoriesFlow, an item without
                // a category uses mainCategoriesFlow of its catalog, and any other item uses
                // childrenFlow of its category; only SPRINGBOARD wraps that source in
                // attachChildren.
                val flow: Flow<Category> =
                    when (item!!.displayMode) {
                        CatalogItem.DisplayMode.SPRINGBOARD -> {
                            DataLayerRegistry.categoryData
                                .run {
                                    attachChildren(
                                        if (item.contentType === CatalogItem.ContentType.MAIN_CATEGORIES) {
                                            rootCategoriesFlow()
                                        } else if (noCategory) {
                                            mainCategoriesFlow(item.catalog!!)
                                        } else {
                                            childrenFlow(item.category!!)
                                        },
                                    )
                                }
                        }
                        CatalogItem.DisplayMode.DIRECT_CHILDREN -> {
                            if (item.contentType === CatalogItem.ContentType.MAIN_CATEGORIES) {
                                DataLayerRegistry.categoryData.rootCategoriesFlow()
                            } else if (noCategory) {
                                DataLayerRegistry.categoryData.mainCategoriesFlow(item.catalog!!)
                            } else {
                                DataLayerRegistry.categoryData.childrenFlow(item.category!!)
                            }
                        }
                        else -> {
                            if (item.contentType === CatalogItem.ContentType.MAIN_CATEGORIES) {
                                DataLayerRegistry.categoryData.rootCategoriesFlow()
                            } else if (noCategory) {
                                DataLayerRegistry.categoryData.mainCategoriesFlow(item.catalog!!)
                            } else {
                                DataLayerRegistry.categoryData.childrenFlow(item.category!!)
                            }
                        }
                    }
                // The GridLoader gets the flow, a new list and a new set, this fragment and the
                // holder; replaceWith puts it in the CATEGORIES slot.
                disposableRegistry.replaceWith(
                    LoadMode.CATEGORIES,
                    GridLoader(
                        flow, ArrayList(),
                        this@CatalogCategoryGridFragment, HashSet(), this,
                    ),
                )
            }
        }
    }

    /**
     * showAll overrides the controller mode with FULLSCREEN, and a loading navigator forces a
     * single column before any resource is read; for example, DRAWER mode with a SPRINGBOARD item
     * reads category_recyclers_springboard_indrawer_columns.
     */
    private val columnCount: Int
        get() {
            var displayMode = controller!!.displayMode
            val isSpringboard = catalogItem!!.displayMode === CatalogItem.DisplayMode.SPRINGBOARD

            if (controller!!.data().showAll) {
                displayMode = CatalogView.DisplayMode.FULLSCREEN
            }

            if (isNavigatorLoading) {
                return 1
            }

            val res = resources
            return when (displayMode) {
                CatalogView.DisplayMode.DRAWER -> res.getInteger(
                    if (isSpringboard) R.integer.category_recyclers_springboard_indrawer_columns else R.integer.category_recyclers_indrawer_columns,
                )
                CatalogView.DisplayMode.HOME -> res.getInteger(
                    if (isSpringboard) R.integer.category_recyclers_springboard_inhome_columns else R.integer.category_recyclers_inhome_columns,
                )
                CatalogView.DisplayMode.VISUALIZATION -> res.getInteger(
                    if (isSpringboard) R.integer.category_recyclers_springboard_visualization_columns else R.integer.category_recyclers_visualization_columns,
                )
                else -> res.getInteger(
                    if (isSpringboard) R.integer.category_recyclers_springboard_fullscreen_columns else R.integer.category_recyclers_columns,
                )
            }
        }

    /**
     * False when there is no controller or the controller has no navigator.
     */
    val isNavigatorLoading: Boolean
        get() {
            if (controller != null) {
                val navigator = controller!!.navigator
                return navigator != null && navigator.isLoading()
            }
            return false
        }

    override fun onCategoryClicked(category: Category) {
        controller!!.showCategory(catalogItem!!, category)
    }

    override fun onDataShown() {
        withView<CategoryViewHolder> {
            val item = catalogItem
            val adapter = this@CatalogCategoryGridFragment.adapter!!
            val anchor = this@CatalogCategoryGridFragment

            recycler
                .also {
                    // Taking the position and nulling it on the item applies a saved position only
                    // once, so later data updates do not jump back to it.
                    var position: Int? = null
                    if (item != null) {
                        position = item.position
                        item.position = null
                    }
                    // The position stays null when there is no item; it is passed with the adapter
                    // and a reference to the recycler so the span count is set for the data just
                    // shown.
                    RecyclerSetup.Factory.applySpanCount(
                        anchor, adapter, position,
                        RecyclerViewReference(it)
                    )
                    anchor.withView<CategoryViewHolder>(RecyclerViewFadeInAnimator(it))
                }
        }
    }

    companion object {
        // Asset names under "randomcategories", loaded once and shared by all instances.
        @JvmStatic
        var randomCategoryNames: ArrayList<String>? = null
            /**
             * Only this class assigns the list, which onCreate does once per process while it is
             * null.
             */
            private set
    }
}
