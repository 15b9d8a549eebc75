package app.fragments

import android.os.Bundle
import android.view.View
import app.caldaro.ProjectEditState
import analytics2.AnalyticsHub
import app.configurator.ConfigurationHelper
import app.configurator.ConfiguratorOpener as ProjectLoader
import app.controllers.BaseContainersController
import app.search.ui.BaseView.NavigationEntry
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.dialog.SimpleMessageDialog
import app.navigation.NavigationStack
import app.navigation.stack.FragmentStack
import diagnostics2.CatalogLogger
import diagnostics2.ErrorReport
import app.configurator2.AppController
import app.deeplink.PlaceholderFiller
import app.deeplink.getActivityString
import bg.q_2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.WebViewSimple
import com.talrerel.quadenix.android.interfaces.controllers.catalog.CatalogController
import com.talrerel.quadenix.android.interfaces.controllers.catalog.CatalogControllerParametric
import com.talrerel.quadenix.android.interfaces.controllers.catalog.CatalogControllerParametric.ParametricData.BigDecimals
import com.talrerel.quadenix.android.interfaces.controllers.catalog.CatalogControllerParametric.ParametricData.Integers
import catalog.CatalogListener
import com.talrerel.quadenix.android.interfaces.controllers.catalog.MultiCatalogController
import catalog.VisibilityListener
import com.talrerel.quadenix.android.interfaces.controllers.datasheet.DatasheetController
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ContentType
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ItemAction
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ItemType
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import coroutines.ExceptionUtils
import java.math.BigDecimal

class CatalogControllerImpl(entry: NavigationEntry) :
    BaseNavigationFragment(entry),
    CatalogController {

    // Listeners
    val listeners: CatalogListeners = CatalogListeners()

    // Parametric and selection
    val parametricData = ParametricItemActionHandler()

    fun currentItem(): CatalogItem? = data().items?.currentItem()

    private fun loadConfiguration(configuration: Configuration) {
        val item = currentItem() ?: return

        var mustLoadConfiguration = true

        // Replacing a furniture of the visualization updates the configuration pair instead of loading.
        if (displayMode === CatalogController.DisplayMode.VISUALIZATION && item.displayMode === ItemType.COLLECTION_FOR_REPLACEMENT) {
            val selectedFurnitureConfiguration = item.configuration

            if (selectedFurnitureConfiguration != null) {
                val configurationPair = item.configurationPair
                if (configurationPair != null) {
                    // The pair is updated before the feature check, so it points at the new
                    // furniture even when no replacement is started.
                    configurationPair.id = configuration.furniture().id()
                    configurationPair.configuration = configuration
                    val subscriptions = disposables
                    val onError: (Throwable) -> Unit = { error ->
                        val report = ErrorReport.create(error)
                        report.state.message = getActivityString(R.string.error_generic)
                        activity!!.report(report.state)
                    }
                    // The replacement waits for the new configuration's subscription to succeed.
                    // Either failure is reported with the generic message.
                    if (AppController.features().isReplacementEnabled()) {
                        ConfigurationHelper.subscribeConfiguration(
                            subscriptions,
                            configuration,
                            {
                                ConfigurationHelper.replaceConfiguration(
                                    selectedFurnitureConfiguration,
                                    configuration,
                                    subscriptions,
                                    onError,
                                )
                            },
                            onError,
                        )
                    }
                }
                // This is cleared whenever the item holds a configuration, so nothing is loaded
                // here even when the pair is missing or replacement is disabled.
                mustLoadConfiguration = false
            }
        }

        if (mustLoadConfiguration) {
            // Captured now, so the load callback uses the activity present at the call rather than
            // reading the field later.
            val currentActivity = activity!!
            val subscriptions = disposables
            // Outside the visualization the loaded configuration replaces the project. Inside it,
            // the configuration is added to the scene.
            val loadMode = if (displayMode !== CatalogController.DisplayMode.VISUALIZATION) {
                ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG
            } else {
                ProjectEditState.ProjectOperation.ADD_CONFIGURATIONS
            }
            val loadHandler = ProjectLoadHandler(activity!!)
            ProjectLoader.openConfiguration(subscriptions, configuration, loadMode) { project ->
                loadHandler.onProjectLoaded(currentActivity, project)
            }
        }
    }

    override fun onNavigationChanged(newNavigation: ArrayList<CatalogItem>) {
        // Clears the dimensions once no item left in the navigation is a parametric screen.
        // Otherwise values typed earlier would still reach parametricInformation() for an
        // unrelated furniture.
        val requireNonParametric = !newNavigation.any { it.displayMode === ItemType.PARAMETRIC_DIMENSIONS || it.displayMode === ItemType.PARAMETRIC_DIMENSIONS_OPTISSIME }
        if (requireNonParametric) {
            val values = parametricData.values
            values.isPostFurnitureData = false
            values.bigDecimals.clear()
            values.integers.clear()
            values.parametricType = null
        }
    }

    override fun createController(): BaseContainersController.ContainerData<CatalogItem, CatalogController.CatalogButton, FurnitureSearch> =
        CatalogController.CatalogData()

    override fun data(): CatalogController.CatalogData = containerData() as CatalogController.CatalogData

    override val navigator: MultiCatalogController?
        get() {
            // Only visualization entries have a multi-catalog. Every other key yields null, so
            // callers must accept null, as onItemSelected does with ?: false.
            val entry = when (instanceKey) {
                NavigationEntry.CATALOG_IN_VISUALIZATION, NavigationEntry.BOOKMARKS_IN_VISUALIZATION, NavigationEntry.COLLECTION_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_IN_VISUALIZATION
                NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
                NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION
                else -> null
            }
            return if (entry != null) activity!!.getScreen(entry) as MultiCatalogController else null
        }

    override val searchControls: DatasheetController
        get() {
            val entry: NavigationEntry
            // Home, bookmarks and collection keys have no datasheet and throw here.
            entry = when (instanceKey) {
                NavigationEntry.CATALOG_IN_DRAWER -> NavigationEntry.DATASHEET_IN_DRAWER
                NavigationEntry.CATALOG_IN_ACTIVITY -> NavigationEntry.DATASHEET_IN_ACTIVITY
                NavigationEntry.CATALOG_IN_VISUALIZATION, NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION -> NavigationEntry.DATASHEET_IN_VISUALIZATION
                NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION -> NavigationEntry.DATASHEET_REPLACEMENT_IN_VISUALIZATION
                NavigationEntry.CATALOG_SEARCH_IN_DRAWER -> NavigationEntry.DATASHEET_SEARCH_IN_DRAWER
                else -> throw IllegalArgumentException("Unsuported instance key : $instanceKey")
            }
            return activity!!.getScreen(entry) as DatasheetController
        }

    override val displayMode: CatalogController.DisplayMode
        get() = when (instanceKey) {
            NavigationEntry.CATALOG_IN_HOME_SECONDARY, NavigationEntry.CATALOG_IN_HOME_PRIMARY -> CatalogController.DisplayMode.HOME
            NavigationEntry.CATALOG_IN_ACTIVITY -> CatalogController.DisplayMode.FULLSCREEN
            NavigationEntry.CATALOG_IN_DRAWER, NavigationEntry.CATALOG_SEARCH_IN_DRAWER -> CatalogController.DisplayMode.DRAWER
            NavigationEntry.CATALOG_IN_VISUALIZATION, NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION, NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION, NavigationEntry.BOOKMARKS_IN_VISUALIZATION, NavigationEntry.COLLECTION_IN_VISUALIZATION -> CatalogController.DisplayMode.VISUALIZATION
            else -> throw IllegalArgumentException("Unsupported instance key $instanceKey")
        }

    override val isSearchEnabled: Boolean
        get() {
            val item = currentItem()
            return item != null && item.displayMode === ItemType.CATALOGS_FOR_SEARCH
        }

    /**
     * Every call also notifies the visibility listeners. Reading it is not free of side effects.
     */
    override fun isSearching(): Boolean {
        val searching = displayMode === CatalogController.DisplayMode.DRAWER || displayMode === CatalogController.DisplayMode.FULLSCREEN
        for (listener in listeners.visibilityListeners) {
            listener.onVisibilityChanged(searching)
        }
        return searching
    }

    override fun addListener(listener: Any) {
        // A listener implementing both interfaces joins both sets. The sets drop duplicates and
        // keep registration order for notifications.
        if (listener is CatalogListener) {
            listeners.searchListeners.add(listener)
        }
        if (listener is VisibilityListener) {
            listeners.visibilityListeners.add(listener)
        }
        super.addListener(listener)
    }

    override fun removeListener(listener: Any) {
        // Removes from both sets without a type check. Removing a listener that is absent does
        // nothing.
        listeners.searchListeners.remove(listener)
        listeners.visibilityListeners.remove(listener)
        super.removeListener(listener)
    }

    override fun bind(activity: BaseActivity) {
        this.activity = activity
        val data = data()
        val mode = displayMode
        val bottomUiEnabled = isBottomUiEnabled
        // Showing all applies only in the visualization with the bottom UI. While it is set, the
        // back button is hidden at the root of the navigation.
        data.isShowingAll = mode === CatalogController.DisplayMode.VISUALIZATION && bottomUiEnabled
        parametricData.boundController = this
    }

    override fun unbind() {
        super.unbind()
        parametricData.boundController = null
    }

    override fun setupNavigation() {
        data().items = FragmentStack(data().container, this, this, instanceKey)
    }

    override fun restoreState(savedState: Bundle) {
        val handler = parametricData
        // Needs boundController, so bind must run before this. The prefixed key keeps several
        // controllers' state apart in one Bundle.
        val bundle = savedState.getBundle(handler.boundController!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY"))
        val values = handler.values
        if (bundle != null) {
            @Suppress("UNCHECKED_CAST")
            values.bigDecimals.putAll(bundle.getSerializable("bigdecimals") as HashMap<BigDecimals, BigDecimal>)
            @Suppress("UNCHECKED_CAST")
            values.integers.putAll(bundle.getSerializable("integers") as HashMap<Integers, Int>)
            values.isPostFurnitureData = bundle.getBoolean("isPostFurnitureData", false)
            // saveState omits this key when the type is null, so its absence restores null.
            values.parametricType = if (bundle.containsKey("parametricType")) {
                bundle.getSerializable("parametricType") as ParametricType
            } else {
                null
            }
        }
    }

    override fun saveState(outState: Bundle) {
        val handler = parametricData
        val bundle = Bundle()
        val values = handler.values
        bundle.putSerializable("bigdecimals", values.bigDecimals)
        bundle.putSerializable("integers", values.integers)
        bundle.putBoolean("isPostFurnitureData", values.isPostFurnitureData)
        val type = values.parametricType
        if (type != null) {
            bundle.putSerializable("parametricType", type)
        }
        // Must be the same prefixed key that restoreState reads.
        outState.putBundle(handler.boundController!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY"), bundle)
    }

    /**
     * Shows the parametric dimensions screen when the dimensions are still missing,
     * otherwise hands the configuration over to [configurationCallback].
     */
    fun processConfiguration(
        configuration: Configuration,
        withClick: Boolean,
        action: ItemAction,
        configurationCallback: (Configuration) -> Unit,
    ) {
        // A configuration that is not parametric always goes straight to the callback. A
        // parametric one shows the dimensions screen when no dimensions can be exported yet, or
        // when post-furniture data is set and the request did not come from a click. && binds
        // tighter than ||, so the click test only qualifies the post-furniture case.
        if (configuration.isParametric && (parametricInformation() == null || parametricData.values.isPostFurnitureData && !withClick)) {
            currentItem()?.let {
                data().items?.displayItem(CatalogItem.FACTORY.createForConfiguration(it.catalog, it.company, configuration, action))
            }
        } else {
            configurationCallback(configuration)
        }
    }

    fun requestConfiguration(
        outletId: Long,
        withClick: Boolean,
        action: ItemAction,
        configurationConsumer: (Configuration) -> Unit,
    ) {
        ConfigurationHelper.subscribeConfigurationReading(
            outletId,
            parametricInformation(),
            disposables,
            { configuration ->
                processConfiguration(configuration, withClick, action, configurationConsumer)
            },
            { error ->
                val report = ErrorReport.create(error)
                report.state.message = getActivityString(R.string.error_generic)
                activity!!.report(report.state)
            },
        )
    }

    override fun onFurnitureFlagged(furniture: Furniture, flag: Boolean) {
        // Last non parametric item of the navigation, or the first one.
        val originalItem: CatalogItem? = if (flag) {
            val navigation = data().items!!.navigation
            var value: CatalogItem? = null
            for (i in navigation.indices.reversed()) {
                value = navigation[i]
                if (!value.displayMode.isParametricDisplay) {
                    break
                }
            }
            value
        } else {
            null
        }
        // originalItem is captured before the configuration request. That request may push the
        // parametric screens, so capturing it afterwards could pick one of them.
        requestConfiguration(furniture.id(), flag, ItemAction.ADD_TO_CART) {
            val subscriptions = disposables
            val currentActivity = activity!!
            val callbacks = activity!!
            val furnitureId = furniture.id()
            val information = parametricInformation()
            val cart = AppController.get()!!.cart
            val onAdded: (Configuration) -> Unit = { currentActivity.onAddedToCart(callbacks) }
            ConfigurationHelper.subscribeConfigurationReading(
                furnitureId,
                information,
                subscriptions,
                { configuration -> cart.add(subscriptions, configuration, onAdded) },
                { },
            )
            // Returns the navigation to the item captured above. This happens only when the
            // request came from a flag.
            if (originalItem != null) {
                data().items?.displayItem(originalItem)
            }
        }
    }

    override fun onFurnitureToggled(furniture: Furniture, withClick: Boolean) {
        requestConfiguration(furniture.id(), withClick, ItemAction.VISUALIZE) { finalConfiguration ->
            loadConfiguration(finalConfiguration)
        }
    }

    override fun onConfigurationSaved(configuration: Configuration) {
        processConfiguration(configuration, false, ItemAction.VISUALIZE) { conf -> loadConfiguration(conf) }
    }

    override fun showServerCapture(capture: ServerCapture) {
        // The project's environment is the capture alone. It is shown only once loading completes.
        val project = Project()
        project.environment().serverCaptures().set(capture)
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        ProjectLoader.openProject(disposables, { activity!!.showProject(project) }, project)
    }

    override fun onFurnitureSelected(furniture: Furniture) {
        q_2.y0(
            furniture,
            disposables,
            { configuration: Configuration -> loadConfiguration(configuration) },
            { onFurnitureClicked(furniture) },
        )
    }

    override fun openForm(furniture: Furniture?, formUrl: String, title: String) {
        // Placeholders in the form URL are filled from the furniture, which may be null here.
        val url = PlaceholderFiller.fill(formUrl, furniture)
        val container = activity!!.overlayContainer()
        // The overlay is emptied and made visible before the web view is placed in it.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val targetedController = instanceKey
        val fragmentActivity = activity!!
        val containerId = container.id
        val transaction = fragmentActivity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
        val fragment = WebViewSimple()
        val bundle = Bundle()
        BaseFragment.fillArguments(bundle, BaseFragment.Mode.NORMAL, targetedController)
        bundle.putString("WebViewUrl", url)
        bundle.putString("WebViewTitle", title)
        fragment.arguments = bundle
        transaction.replace(containerId, fragment, "webview_simple_fragment_tag").commit()
    }

    override fun showPrice(configuration: Configuration?, priceInformation: String) {
        // With no fragment manager, no price dialog is shown.
        fragmentManager?.also { manager ->
            SimpleMessageDialog.FACTORY.newInstance(
                getActivityString(R.string.price),
                priceInformation,
                getActivityString(R.string.ok),
            ).show(manager, "DatasheetPriceDetail")
        }
    }

    override fun setCatalog(catalog: Catalog) {
        // A finishing activity gets no new item, and no error is reported either.
        if (activity!!.isDestroyedOrFinishing) return
        val company = StorageHolder.accessor.instance.getCompany(catalog)
        // A catalog without a company cannot build an item, so this is reported as a generic error
        // and nothing is shown.
        if (company == null) {
            val currentActivity = activity!!
            val report = ErrorReport.create(NullPointerException("Cannot find company of catalog !"))
            ErrorReport.withWriter(CatalogLogger(catalog))
            val state = report.state
            state.message = getActivityString(R.string.error_generic)
            currentActivity.report(state)
            return
        }
        val item = CatalogItem.FACTORY.createForCatalog(
            catalog,
            company,
            currentItem()?.run {
                displayMode === ItemType.CATALOGS_FOR_SEARCH
            } ?: false,
        )
        // From the home screen a new catalog activity is opened instead of navigating in place.
        if (displayMode === CatalogController.DisplayMode.HOME) {
            CatalogActivity.start(activity!!, item)
        } else {
            data().items?.displayItem(item)
        }
    }

    override fun showCategory(item: CatalogItem, category: Category) {
        if (!isReady || activity!!.isDestroyedOrFinishing) {
            return
        }

        try {
            if (category.hasSingleFurniture()) {
                val furniture = DataLayerRegistry.catalogData.getFurniture(category.id())
                val inVisualization = displayMode === CatalogController.DisplayMode.VISUALIZATION
                // Outside the visualization, a furniture with a datasheet opens the datasheet.
                // Otherwise a displayable one is loaded. A furniture that cannot be found throws
                // on !!, skips the analytics call, and is reported by the catch below.
                if (!inVisualization && furniture!!.hasDatasheet()) {
                    onFurnitureClicked(furniture)
                } else if (furniture!!.isDisplayable) {
                    onFurnitureToggled(furniture, false)
                }
                AnalyticsHub.getCategoryAnalytics().logCategory(category.id())
            } else {
                val categoryItem = CatalogItem.FACTORY.createForCategory(
                    activity!!,
                    item,
                    category,
                    CatalogItem.ItemOrigin.CLASSIC,
                )
                AnalyticsHub.getCategoryAnalytics().logCategory(category.id())
                if (displayMode === CatalogController.DisplayMode.HOME) {
                    CatalogActivity.start(activity!!, categoryItem)
                } else {
                    data().items?.displayItem(categoryItem)
                }
            }
        } catch (e: Throwable) {
            val currentActivity = activity!!
            val report = ErrorReport.create(e)
            val state = report.state
            state.message = getActivityString(R.string.error_generic)
            currentActivity.report(state)
        }
    }

    override val selectionHandler: CatalogControllerParametric
        get() = parametricData

    override fun showItemPopup(item: CatalogItem) {
        if (!isReady || activity!!.isDestroyedOrFinishing) {
            return
        }
        val fullScreen = CatalogItem.FACTORY.allChildrenOf(item)
        if (displayMode === CatalogController.DisplayMode.HOME) {
            CatalogActivity.start(activity!!, fullScreen)
        } else {
            data().items?.displayItem(fullScreen)
        }
    }

    override fun hideItemPopup(item: CatalogItem) {
        if (!isReady || activity!!.isDestroyedOrFinishing) {
            return
        }
        // On search results no navigation happens, only a new search is requested. Any other item
        // is shown again as search results.
        val searchItem = if (item.displayMode === ItemType.SEARCH_RESULTS) {
            listeners.searchListeners.forEach { it.onSearchRequested() }
            return
        } else {
            CatalogItem.FACTORY.withDisplayMode(item, ItemType.SEARCH_RESULTS)
        }
        data().items?.displayItem(searchItem)
    }

    override fun onFurnitureClicked(furniture: Furniture) {
        if (!isReady || activity!!.isDestroyedOrFinishing) {
            return
        }
        // Without a current item the click is ignored.
        if (currentItem() == null) return
        val datasheet = CatalogItem.FACTORY.createDatasheet(furniture, null)
        // Only the full-screen catalog pushes the datasheet in place. Every other key opens it in
        // a new catalog activity.
        if (instanceKey !== NavigationEntry.CATALOG_IN_ACTIVITY) {
            CatalogActivity.start(activity!!, datasheet)
        } else {
            data().items?.displayItem(datasheet)
        }
    }

    override fun onFurnitureOpened(furniture: Furniture) {
        if (furniture.hasUrl()) {
            ExceptionUtils.openUrl(activity!!, furniture.url())
        }
    }

    override fun onItemSelected(navigationItem: NavigationStack.Item) {
        val item = navigationItem as CatalogItem
        if (!isReady) {
            return
        }
        val itemType = item.displayMode
        val searching = navigator?.isLoading() ?: false
        val bookmarks = itemType === ItemType.BOOKMARKS
        // View-all applies to category listings shown as direct children or as a springboard.
        val viewAll = (
            itemType === ItemType.DIRECT_CHILDREN || itemType === ItemType.SPRINGBOARD
            ) && (
            item.contentType === ContentType.CATEGORIES || item.contentType === ContentType.MAIN_CATEGORIES
            )
        // The search button is hidden while the multi-catalog is still loading.
        val showSearch = DataLayerRegistry.accessors.isSearchable(item.catalog) && displayMode.displaySearchButton(activity!!, item) && !searching
        val previousItem = data().items?.previousItem()
        data().buttonStates
            .setVisible(
                CatalogController.CatalogButton.BACK,
                displayMode.displayBackButton && (!data().isShowingAll || previousItem != null),
            )
        data().buttonStates.setVisible(
            CatalogController.CatalogButton.SEARCH,
            showSearch && !bookmarks && (item.contentType === ContentType.FURNITURES || viewAll),
        )
        data().buttonStates.setSelected(CatalogController.CatalogButton.SEARCH, itemType === ItemType.SEARCH_RESULTS)
        data().buttonStates.setVisible(
            CatalogController.CatalogButton.SEE_ALL,
            displayMode.displaySeeAllButton(activity!!) && viewAll && !searching,
        )
    }

    override fun parametricInformation(): ParametricInformation? {
        var information: ParametricInformation? = null
        val values = parametricData.values
        // Returns null unless some dimension has been entered and the set is sufficient.
        // processConfiguration reads null as "show the dimensions screen".
        if ((values.bigDecimals.isNotEmpty() || values.integers.isNotEmpty()) && values.hasSufficientParametricData()) {
            check(values.hasSufficientParametricData()) {
                "Parametric information is not sufficient to be exported"
            }
            // A null type throws even when the values are sufficient, so a type must be stored
            // alongside the dimensions.
            information = when (values.parametricType) {
                null -> throw IllegalArgumentException("Unsupported parametric type for export : " + values.parametricType)

                // Arguments go in depth, height, width order. BigDecimal to Float keeps about 7
                // significant digits, for example 1234.5678901 becomes 1234.5679.
                ParametricType.OPTIMUM_CLASSIC -> ParametricInformation.optimumClassic(
                    values.bigDecimalOf(BigDecimals.DEPTH)!!.toFloat(),
                    values.bigDecimalOf(BigDecimals.HEIGHT)!!.toFloat(),
                    values.bigDecimalOf(BigDecimals.WIDTH)!!.toFloat(),
                    values.integerOf(Integers.ITEM_COUNT)!!,
                )

                // MULTI_ITEM needs the item width on top of the SIMPLE values. A missing value
                // throws here on the !!.
                ParametricType.OPTIMUM_OPTISSIME -> ParametricInformation.optimumOptissime(
                    values.bigDecimalOf(BigDecimals.DEPTH)!!.toFloat(),
                    values.bigDecimalOf(BigDecimals.HEIGHT)!!.toFloat(),
                    values.bigDecimalOf(BigDecimals.WIDTH)!!.toFloat(),
                    values.integerOf(Integers.ITEM_COUNT)!!,
                    values.integerOf(Integers.ITEM_WIDTH)!!,
                )
            }
        }
        return information
    }

    class CatalogListeners {
        val searchListeners = LinkedHashSet<CatalogListener>()
        val visibilityListeners = LinkedHashSet<VisibilityListener>()
    }
}
