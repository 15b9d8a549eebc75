/*
 * Hosts a catalog screen as a fragment. It reads a one-element list of CatalogItem from its
 * arguments, gets a CatalogView and its navigator in onAttach, builds the layout and view holder
 * in onCreateView, and drops both references in onDetach. The inner CatalogViewHolder owns an
 * animated group of back, search and see-all buttons and a CatalogSearchFragment, whose fields
 * come from a cache keyed by catalog id. The current item comes from the CatalogView's item stack,
 * or else from the item passed at creation, and its display mode drives the titles, search
 * visibility and action bar behavior. Several methods dereference catalogView with !!, so they
 * depend on being called between onAttach and onDetach.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import coroutines.ExceptionUtils
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import catalog.CatalogListener
import catalog.CatalogNavigator
import catalog.CatalogView
import catalog.VisibilityListener
import projects.ui.AlwaysFalseCheck as AlwaysFalseSupplier
import app.catalog.CatalogBackNavigationHandler
import app.catalog.CatalogItemHeaderBinder
import app.catalog.CatalogItemSelector
import app.catalog.CatalogSimpleSearchClearer
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.furniture.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureFields
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import app.search.ui.BaseView as Controller
import app.search.ui.ItemListView
import app.search.ui.ItemView
import app.search.ui.SearchForm
import app.accessories.SearchFieldsFactory
import app.listeners.ClickHandler
import app.data.row.DataLayerRegistry
import app.deeplink.AnimationMode
import app.deeplink.CategoryTitleResolver
import app.deeplink.SlideDirection as ItemAnimation
import app.deeplink.Transition2
import app.deeplink.ViewStyleHelper
import app.deeplink.getFragmentString
import app.deeplink.getHolderString
import ui.widgets.ResourceAwareViewHolder
import ui.widgets.Showcase
import java.util.concurrent.ExecutionException

class CatalogFragment :
    BaseFragment<CatalogFragment.CatalogViewHolder>(), ItemListView<CatalogItem>, ItemView<CatalogItem>, CatalogListener,
    VisibilityListener {
    /**
     * Built by newInstance with exactly one element. requireArguments throws if the fragment has
     * no arguments, so the first read must come after arguments are set.
     */
    val items: ArrayList<CatalogItem> by lazy {
        (requireArguments().getSerializable(CATALOG_ITEM_KEY) as ArrayList<CatalogItem>)
    }

    /**
     * The item the fragment was created for. currentItem falls back to it when the CatalogView
     * stack has no current item, and onAttach compares it with the stack root.
     */
    val baseCatalogItem: CatalogItem by lazy {
        items[0]
    }

    /**
     * Exposed as a plain field for Java callers. It is non-null only between onAttach and
     * onDetach.
     */
    @JvmField
    internal var catalogView: CatalogView? = null
    var navigator: CatalogNavigator? = null
    /**
     * Returned by isInUse. onAttach sets it from the arguments and clears it when the stack root
     * is not baseCatalogItem.
     */
    var reloadState: Boolean = false

    /**
     * Gives the same result as isEmpty: withViewOrDefault is given an AlwaysFalseSupplier and a
     * CatalogBackNavigationHandler for this fragment.
     */
    override fun isSelected(): Boolean {
        return withViewOrDefault(AlwaysFalseSupplier(), CatalogBackNavigationHandler(this))
    }

    override fun isInUse(): Boolean {
        return reloadState
    }

    /**
     * Does nothing while detached or while the CatalogView has no item stack.
     */
    override fun onItemDisplayed(newItem: CatalogItem, animation: ItemAnimation?) {
        catalogView?.let { catalogView ->
            catalogView.data().items?.let { stack ->
                toggleSearch(newItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS)
                // The action bar changes only when toggleSearch has left the view in searching
                // mode.
                if (catalogView.isSearching) {
                    // DRAWER only for a fullscreen view at the stack root showing a non-datasheet
                    // item. For example, a SEARCH_RESULTS item at the root of a fullscreen view
                    // gives DRAWER, and the same item one level deeper gives BACK.
                    val statusBar: BaseActivity.ActionBarBehavior =
                        if (catalogView.displayMode == CatalogView.DisplayMode.FULLSCREEN
                            && stack.isAtRoot
                            && newItem.displayMode != CatalogItem.DisplayMode.DATASHEET) {
                            BaseActivity.ActionBarBehavior.DRAWER
                        } else {
                            BaseActivity.ActionBarBehavior.BACK
                        }
                    setActionBarBehavior(statusBar)
                }
            }
        }
    }

    override fun onHomeLeft() {
        // Passes false to the search form's scheduleLayout when the home screen is left. withView
        // skips this when no view holder exists.
        withView { searchFragment.scheduleLayout(false) }
    }

    /**
     * Maps the two known showcase ids to themselves and anything else to null. Only a matching id
     * shows the showcase and returns true.
     */
    override fun contains(did: Any?): Boolean {
        val showcaseId: String? = when (did) {
            CATALOG_ID -> {CATALOG_ID}
            FURNITURES_ID -> {FURNITURES_ID}
            else -> null
        }

        return showcaseId?.let { id ->
            val helpStringRes = if(CATALOG_ID == id) {
                R.string.sentence_help_catalog
            } else {
                R.string.sentence_help_category
            }
            Showcase.show(requireActivity(), R.layout.showcase_catalog, R.string.catalog, helpStringRes, id)
            true
        } ?: false
    }

    override fun showSearch() {
        withView { toggleSearch(true) }
    }

    override fun createViewHolder(root: View): CatalogViewHolder {
        // Each view holder gets its own CatalogSearchFragment built on the same root view.
        return CatalogViewHolder(root, CatalogSearchFragment(root))
    }

    /**
     * Animates the search form and tells the CatalogView about the change: showing it selects the
     * SEARCH mode, and hiding it sends a SEARCH button click.
     */
    fun toggleSearch(visible: Boolean) {
        withView {
            searchFragment.animateVisibility(visible, AnimationMode.ANIMATE)
            if (visible) {
                catalogView!!.onModeSelected(CatalogView.CatalogButton.SEARCH)
            } else {
                catalogView!!.onButtonClicked(CatalogView.CatalogButton.SEARCH)
            }
        }
        // Runs outside withView, so the keyboard is hidden even when there is no view holder.
        // requireActivity throws if the fragment is detached.
        ViewStyleHelper.hideKeyboard(requireActivity().currentFocus)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run first: navigator, the listener registration and showFragment below all read
        // catalogView.
        catalogView = messageDisplay!!.createAdapter(navigationEntry!!) as CatalogView
        navigator = catalogView!!.navigator
        // Registers this fragment with the CatalogView. onDetach makes the matching onFieldChanged
        // call before the reference is cleared.
        catalogView!!.onValueUpdated(this)

        arguments?.let { args ->
            reloadState = args.getBoolean(RELOAD_STATE_KEY, false)
            // A requested reload holds only if the stack root is the item this fragment was
            // created for. An empty hierarchy leaves the flag as it was.
            if (reloadState) {
                val stack = catalogView!!.data().items
                stack?.hierarchy?.firstOrNull()?.let {
                    if (it != baseCatalogItem) { reloadState = false }
                }

            }
            // Shows the catalog content in the container with the opening mode read by
            // BaseFragment. This happens only when arguments exist.
            catalogView!!.showFragment(R.id.fragment_catalog_container, openingMode, childFragmentManager)
        } ?: run {
            // Without arguments there is no reload and nothing is shown in the container.
            reloadState = false
        }
    }

    override fun onDetach() {
        // Unregisters before the reference is cleared. After this, code paths using catalogView!!
        // need a new onAttach.
        catalogView!!.onFieldChanged(this)
        catalogView = null
        navigator = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_catalog, container, false)
        // Sets up the content with the inflated view. withView below runs against the holder this
        // creates.
        attachContent(view, savedInstanceState)
        // Extra bottom padding added to the existing value. For example, a container padding of 8
        // plus an argument of 56 gives 64, and a missing key adds 0.
        val catalogBottomPadding = requireArguments().getInt(HOME_CATALOG_PADDING_KEY, 0)
        view.findViewById<View>(R.id.fragment_catalog_container).let { container ->
            container.setPadding(container.paddingLeft, container.paddingTop, container.paddingRight, container.paddingBottom + catalogBottomPadding)
        }
        catalogView!!.let { it ->
            when {
                // Only the VISUALIZATION mode resizes the root. With no navigator, both flags
                // default to true, so the root fills its parent in both directions.
                it.displayMode == CatalogView.DisplayMode.VISUALIZATION -> {
                    val isEmpty = navigator?.isEmpty() ?: true
                    val isReady = navigator?.isReady() ?: true
                    // Full height once the navigator is ready, otherwise the part chooser height.
                    view.layoutParams.height = if(isReady) { ViewGroup.LayoutParams.MATCH_PARENT }
                    else {resources.getDimensionPixelOffset(R.dimen.part_chooser_height)}
                    // Full width when the navigator is empty, otherwise the visualization catalog
                    // width.
                    view.layoutParams.width = if(isEmpty) { ViewGroup.LayoutParams.MATCH_PARENT }
                    else {resources.getDimensionPixelOffset(R.dimen.visualization_catalog_width)}
                }
            }
        }
        withView {
            val clearBackground = resources
                    .getBoolean(R.bool.configurator_catalog_replacement_clear_background)
            // Replacement collections may use the regular background instead of the darker one
            val color = if (clearBackground && baseCatalogItem.displayMode ==
                    CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT) {
                R.color.background
            } else {
                R.color.background_darker
            }
            root.setBackgroundResource(color)

            val backView = buttonView(ButtonType.BACK)
            // The back button click goes to a ClickHandler created with this fragment and the
            // value 7.
            backView.setOnClickListener(ClickHandler(this@CatalogFragment, 7))
            val addOperation = CatalogChildOperation(this@CatalogFragment, savedInstanceState)
            // Runs the child fragment operation with the saved state, so restoring child fragments
            // can depend on it.
            childFragmentOperation(block = addOperation)
        }
        return view
    }

    /**
     * The toolbar title is set only when the fragment becomes visible, from the current stack item
     * through CatalogItemSelector. The navigator title is updated on every call.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            val currentItem = (catalogView!!.data().items?.currentItem)
            val currentTitle = SpannableStringBuilder()
            val currentSelector = CatalogItemSelector(this)

            currentItem?.let {currentTitle.append(currentSelector(currentItem))}

            setTitle(currentTitle)
        }
        // Uses the subtitle form of titleFor, so a DATASHEET item without a label gives an empty
        // string here.
        navigator?.setTitle(titleFor(currentItem(this), true))
    }

    enum class ButtonType {
        BACK, SEARCH, SEE_ALL
    }

    inner class CatalogViewHolder(root: View, val searchFragment: CatalogSearchFragment) : ResourceAwareViewHolder(root) {
        /**
         * Created on first use and maps each ButtonType to its view inside the bottom button
         * container. buttonView and setButtonVisible both go through it.
         */
        val buttonGroup: SearchForm.AnimatedButtonGroup by lazy {
            val views = HashMap<ButtonType, View>()

            views[ButtonType.BACK] = findView(R.id.fragment_catalog_back_button)
            views[ButtonType.SEARCH] = findView(R.id.fragment_catalog_search_button)
            views[ButtonType.SEE_ALL] =  findView(R.id.fragment_catalog_all_button)
             SearchForm.AnimatedButtonGroup(
                     findView(R.id.fragment_catalog_bottom_buttons),
                     Transition2.FROM_SIDE_VERTICAL,
                     Transition2.TO_THE_BOTTOM,
                     views
             )
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            val displayMode = catalogView!!.displayMode
            val isInDrawer = openingMode == BaseFragment.OpeningMode.DRAWER
            // Single pane is used for visualization, for drawer opening, or on phones. Only a
            // tablet in normal opening mode outside visualization gets the two-pane form.
            val singlePaneView = when {
                displayMode == CatalogView.DisplayMode.VISUALIZATION -> true
                isInDrawer -> true
                !tablet -> true
                else -> false
            }
            val displaySearch = baseCatalogItem.displayMode == CatalogItem.DisplayMode.SEARCH_RESULTS
            // Passes two callbacks: one clears the simple search through reload, and one resets
            // the FurnitureSearch and restores the field texts. The reset callback does nothing
            // while the fragment is detached.
            searchFragment.setup(
                    catalogView!!.data().search,
                    catalogView!!, singlePaneView, displaySearch,
                    { reload(this@CatalogFragment) },
                    {
                        catalogView?.let { catalogView ->
                            (catalogView.data().search as FurnitureSearch).reset()
                            searchFragment.restoreFieldTexts()
                        }
                    }
            )
            // Runs after setup, so the search form already has its search, view and mode flags
            // when it restores state.
            searchFragment.onCreate(savedInstanceState)
            // The see-all view must be a Button, or the cast throws.
            val seeAllButton = buttonView(ButtonType.SEE_ALL) as Button
            seeAllButton.setText(resources.getString(R.string.view_all_products))
        }

        public override fun onDestroy() {
            searchFragment.onDestroy()
        }
        fun buttonView(button: ButtonType): View {
            return buttonGroup.buttonView(button)
        }

        fun setButtonVisible(button: ButtonType, visible: Boolean) {
            buttonGroup.setButtonVisible(button, visible)
        }
    }

    override fun onCurrentItemChanged(currentItem: CatalogItem) {
        // CatalogItemHeaderBinder applies the new item through withView, so nothing happens when
        // no view holder exists.
        withView(CatalogItemHeaderBinder(this, currentItem))
    }

    override fun isEmpty(): Boolean {
        return withViewOrDefault(AlwaysFalseSupplier(), CatalogBackNavigationHandler(this))
    }

    /**
     * A search fragment : for catalog
     */
    inner class CatalogSearchFragment (root: View): SearchForm.SearchFormFragment<FurnitureField, SearchField> (root) {

        /**
         * Looks up the fields for the current item's catalog, building and storing them with
         * SearchFieldsFactory the first time that catalog id is seen. With no catalog, it returns
         * an empty FurnitureFields.
         */
        fun allFields(): FurnitureFields {
            val furnitureData = DataLayerRegistry.furnitureData
            return currentItem(this@CatalogFragment).catalog?.let { catalog ->
                try {
                    furnitureData.furnitureFieldsCache.getOrPut(catalog.id, SearchFieldsFactory(catalog, furnitureData))
                } catch (e:ExecutionException) {
                    // A failure to build the fields is rethrown with the catalog id, and the
                    // ExecutionException is kept as the cause.
                    throw IllegalArgumentException("Could not find search fields for catalog " + catalog.id, e)
                }
            } ?: FurnitureFields(emptyList())

        }

        /**
         * Every read runs allFields again, so the result follows the current item as the stack
         * changes.
         */
        override val simpleFields: List<FurnitureField> get() {
            return allFields().simpleFields()
        }

        override val advancedFields: List<FurnitureField> get() {
            return allFields().advancedFields()
        }

        override fun canUseAdvanced(): Boolean {
            return allFields().hasAdvancedSearch()
        }

        //Always display simple mode for catalog
        override fun isSimpleMode(): Boolean {
            return true
        }

        /**
         * Single pane gives each field two rows, and two-pane gives it one.
         */
        override fun getFieldRowSpan(item: FurnitureField, single: Boolean): Int {
            return if (single) {
                2
            } else {
                1
            }
        }

        /**
         * For example, in two-pane a MINMAX field takes 2 columns and 1 row, while a text field
         * takes 1 column and 1 row.
         */
        override fun getFieldColumnSpan(item: FurnitureField, single: Boolean): Int {
            //Two cells if single pane view or min-max field
            return if (single || item.searchType == FieldSearchType.MINMAX) {
                2
            } else {
                1
            }
        }

        /**
         * Build a label for the given field (ex: dimension X, collection, reference)
         */
        fun fieldLabel(ff: FurnitureField): String {
            //Generate hint(s) based on search fields and catalog dimension
            val catalog = currentItem(this@CatalogFragment).catalog ?: throw IllegalArgumentException("Could not generate hints : no catalog found")
            // Stays empty when the field has no predefined value. A predefined value outside the
            // listed cases throws.
            var fieldLabel = ""
            ff.predefined?.let {
                val searchField = ff.predefined as SearchField
                fieldLabel = when (searchField) {
                    SearchField.NAME -> getHolderString(R.string.name)
                    SearchField.REFERENCE -> getHolderString(R.string.reference)
                    SearchField.COLLECTION -> getHolderString(R.string.collection)
                    SearchField.PROVIDER -> getHolderString(R.string.provider)
                    SearchField.SIMPLE_SEARCH -> getHolderString(R.string.search)
                    // The dimension labels come from the catalog, not from fixed strings, so they
                    // follow each catalog's dimension names.
                    SearchField.DIMENSION_X -> catalog.xDimensionName()
                    SearchField.DIMENSION_Y -> catalog.yDimensionName()
                    SearchField.DIMENSION_Z -> catalog.zDimensionName()
                    else -> throw IllegalArgumentException("Unknown search field : " + ff.predefined)
                }
            }
            return fieldLabel
        }

        /**
         * The title and the subtitle both come from fieldLabel and are always the same text.
         */
        override fun getFieldTitle(context: Context, item: FurnitureField): String {
            return fieldLabel(item)
        }

        override fun getFieldSubtitle(context: Context, item: FurnitureField): String {
            return fieldLabel(item)
        }

        /**
         * The caption and the hint both come from searchName, with false for the caption and true
         * for the hint.
         */
        override fun getFieldCaption(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(false)
        }

        override fun getFieldHint(context: Context, item: FurnitureField): String {
            return item.productSheetField.searchName(true)
        }
    }

    companion object {
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val HOME_CATALOG_PADDING_KEY = "HOME_CATALOG_PADDING_KEY"
        private const val RELOAD_STATE_KEY = "RELOAD_STATE_KEY"
        private const val CATALOG_ID = "CATALOG_SCREEN_CATEGORY_ID"
        private const val FURNITURES_ID = "CATALOG_SCREEN_FURNITURES_ID"
        /**
         * Packs the opening mode, the reload flag, the bottom padding and a one-item list into the
         * arguments. The drawer mode is chosen from the target controller.
         */
        fun newInstance(bottomPadding: Int, targetController: Controller.NavigationEntry, reloadState: Boolean, itemsToDisplay: CatalogItem): CatalogFragment {
            val fragment = CatalogFragment()
            val args = Bundle()
            val mode = if (targetController.isInDrawer()) BaseFragment.OpeningMode.DRAWER else BaseFragment.OpeningMode.NORMAL
            BaseFragment.putArguments(args, mode, targetController)

            args.putBoolean(RELOAD_STATE_KEY, reloadState)
            args.putInt(HOME_CATALOG_PADDING_KEY, bottomPadding)
            var items = arrayListOf<CatalogItem>()
            items.add(itemsToDisplay)
            args.putSerializable(CATALOG_ITEM_KEY, items)
            fragment.arguments = args
            return fragment
        }

        fun reload(fragment: CatalogFragment) {
            // Clears the simple search through withView, so it does nothing without a view holder.
            fragment.withView(CatalogSimpleSearchClearer(fragment))
        }

        fun currentItem(fragment: CatalogFragment): CatalogItem {
            // Null-safe along the whole chain, so it works while detached and falls back to
            // baseCatalogItem.
            return fragment.catalogView?.data()?.items?.currentItem ?: fragment.baseCatalogItem
        }
    }

    fun titleFor(item: CatalogItem, subtitle: Boolean = false): String {
        // While the navigator is loading, every display mode gets the add-furniture title. With no
        // navigator, the mode decides the title.
        return if (navigator?.isLoading() ?: false) {
            getFragmentString(R.string.add_furniture)
        } else {
            val category = item.category
            // The when has no else branch, so it compiles only while it covers every DisplayMode
            // value.
            when(item.displayMode) {
                CatalogItem.DisplayMode.CATALOGS -> getFragmentString(R.string.catalogs)
                CatalogItem.DisplayMode.SPRINGBOARD -> getFragmentString(R.string.catalogs)
                CatalogItem.DisplayMode.CATALOGS_FOR_SEARCH -> getFragmentString(R.string.catalogs)
                CatalogItem.DisplayMode.COLLECTION_FOR_REPLACEMENT -> {
                    // A non-empty collection name gives a name title. A missing or empty name
                    // falls back to the catalog title, which needs item.catalog to be non-null.
                    item.collection?.name()?.let {
                        if (item.collection != null && item.collection!!.name().isNotEmpty()) {
                            CategoryTitleResolver.nameTitle(requireContext(), item.collection!!.name(), null)
                        } else {
                            CategoryTitleResolver.catalogTitle(requireContext(), item.catalog!!)
                        }
                    } ?: CategoryTitleResolver.catalogTitle(requireContext(), item.catalog!!)
                }
                // Main categories show the catalogs title. Otherwise the category title is used
                // when there is a category, and the catalog title when there is not.
                CatalogItem.DisplayMode.DIRECT_CHILDREN -> if (item.contentType == CatalogItem.ContentType.MAIN_CATEGORIES) {
                            getString(R.string.catalogs)
                        } else if (category != null) {
                            CategoryTitleResolver.categoryTitle(requireContext(), category)
                        } else {
                            CategoryTitleResolver.catalogTitle(requireContext(), item.catalog!!)
                        }
                CatalogItem.DisplayMode.ALL_CHILDREN -> getFragmentString(R.string.all)
                CatalogItem.DisplayMode.BOOKMARKS -> getFragmentString(R.string.favorite)
                CatalogItem.DisplayMode.SEARCH_RESULTS ->                         getString(R.string.search)
                CatalogItem.DisplayMode.CONTACT_FORM -> category?.name()
                        ?: getFragmentString(R.string.back)
                // A label always wins. Without one, the subtitle form is empty and the title form
                // uses the furniture name, or "..." when there is no configuration.
                CatalogItem.DisplayMode.DATASHEET-> item.label ?: if (subtitle) {
                    ""
                } else {
                    item.configuration?.let{
                        CategoryTitleResolver.nameTitle(requireContext(), it.furniture().name(), null)
                    } ?: "..."
                }

                CatalogItem.DisplayMode.COLLECTION -> {
                    item.collection?.name()?.let {
                        if (item.collection != null && item.collection!!.name().isNotEmpty()) {
                            CategoryTitleResolver.nameTitle(requireContext(), item.collection!!.name(), null)
                        } else {
                            CategoryTitleResolver.catalogTitle(requireContext(), item.catalog!!)
                        }
                    } ?: CategoryTitleResolver.catalogTitle(requireContext(), item.catalog!!)
                }

                // Both dimension modes share the same title, formatted by
                // ExceptionUtils.toDisplayTitle. Both item-count modes use the plain doors-count
                // string.
                CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS    -> ExceptionUtils.toDisplayTitle(getString(R.string.dimensions))
                CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME    -> ExceptionUtils.toDisplayTitle(getString(R.string.dimensions))
                CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT     -> getString(R.string.doors_count)
                CatalogItem.DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME     -> getString(R.string.doors_count)
            }

        }
    }
}
