/*
 * Drives one catalog navigation screen. It maps the screen's NavigationEntry to a display mode and
 * to companion screens, opens catalogs, categories, datasheets and web forms, and turns furniture
 * picks into configurations that are loaded, swapped into a visualization or added to the cart.
 * Furniture picks go through requestConfiguration, which reads a configuration with the current
 * parametric information, then processConfiguration, which either shows the parametric dimensions
 * item or passes the configuration on. Parametric values live in parametricData and are read and
 * written by parametricInformation, onNavigationChanged and the bundle save and restore methods.
 * bind sets parametricData.host and unbind clears it, and the bundle methods dereference that host
 * with !!.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import app.caldaro.ProjectEditState
import analytics2.AnalyticsHub
import app.configurator.ConfigurationHelper
import app.configurator.ConfiguratorOpener as ProjectLoader
import app.search.ui.BaseView.NavigationEntry
import app.data.row.DataLayerRegistry
import app.database.StorageHolder
import app.dialog.SimpleMessageDialog
import app.navigation.CatalogNavigator
import app.search.ui.SearchForm
import app.navigation.stack.FragmentStack
import diagnostics2.CatalogLogger
import diagnostics2.ErrorReport
import app.configurator2.AppController
import app.deeplink.PlaceholderFiller
import app.deeplink.getActivityString
import app.deeplink.ConfigurationConsumer
import app.configurator2.ConfiguratorSettings
import bookmarks.toggleBookmark
import io.reactivex.rxjava3.functions.Consumer
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.WebViewSimple
import catalog.CatalogView as CatalogController
import catalog.ItemSelectionHandler as CatalogControllerParametric
import catalog.ItemSelectionHandler.SelectionState.Dimension2 as BigDecimals
import catalog.ItemSelectionHandler.SelectionState.ItemValue as Integers
import catalog.CatalogListener
import catalog.CatalogNavigator as MultiCatalogController
import catalog.VisibilityListener
import photo.contracts.ParametricConfigurationContract as DatasheetController
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.ContentType
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.EndAction as ItemAction
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem.DisplayMode as ItemType
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import coroutines.ExceptionUtils
import java.math.BigDecimal

/**
 * The entry is handed to the base class, and the getters below switch on instanceKey. A key
 * missing from the displayMode list makes every mode-dependent method throw
 * IllegalArgumentException, starting with bind.
 */
class CatalogControllerImpl(entry: NavigationEntry) :
    BaseNavigationFragment<CatalogItem, CatalogController.CatalogButton, FurnitureSearch>(entry),
    CatalogController {

    // Listeners
    val catalogListeners: CatalogListeners = CatalogListeners()

    // Parametric and selection
    val parametricData = ParametricItemActionHandler()

    /**
     * Null when data().items is null or has no current item. loadConfiguration and
     * onFurnitureClicked then return without doing anything, and setCatalog treats the search flag
     * as false.
     */
    fun currentItem(): CatalogItem? = data().items?.currentItem

    /**
     * Sends a finished configuration onward. In a visualization whose current item is a
     * replacement collection, the configuration is written into the item's configuration pair and
     * swapped in. Otherwise it is opened through ProjectLoader.
     */
    fun loadConfiguration(configuration: Configuration) {
        val item = currentItem() ?: return

        var mustLoadConfiguration = true

        // Replacing a furniture of the visualization updates the configuration pair instead of loading.
        if (displayMode === CatalogController.DisplayMode.VISUALIZATION && item.displayMode === ItemType.COLLECTION_FOR_REPLACEMENT) {
            val selectedFurnitureConfiguration = item.configuration

            // Whenever the item holds a selected configuration, the normal load below is skipped.
            // This holds even when the pair is null or the replacement feature flag is off, and in
            // that case nothing is loaded at all.
            if (selectedFurnitureConfiguration != null) {
                val configurationPair = item.configurationPair
                if (configurationPair != null) {
                    // The pair takes the new id and configuration before the feature flag is
                    // checked, so it is updated even when no replacement subscription follows.
                    configurationPair.id = configuration.furniture().id()
                    configurationPair.configuration = configuration
                    val subscriptions = disposables
                    // Shared by the subscription and by the consumer, so any failure on either
                    // side shows the generic error message through the activity.
                    val onError: (Throwable) -> Unit = { error ->
                        val report = ErrorReport.create(error)
                        report.state.message = getActivityString(R.string.error_generic)
                        activity!!.handle(report.state)
                    }
                    if (AppController.getInstance().isFlagEnabledFor(ConfiguratorSettings.ConfiguratorFeature.ENABLE_CONFIGURATOR_FURNITURE_REPLACE)) {
                        ConfigurationHelper.subscribeConfiguration(
                            subscriptions,
                            configuration,
                            {
                                // The loaded replacement takes the place of the selected configuration.
                                ConfigurationConsumer<Configuration>(
                                    selectedFurnitureConfiguration,
                                    configuration,
                                    subscriptions,
                                    Consumer<Throwable> { onError(it) },
                                    2,
                                ).accept(configuration)
                            },
                            onError,
                        )
                    }
                }
                mustLoadConfiguration = false
            }
        }

        if (mustLoadConfiguration) {
            // The activity is captured once, so the error callback uses this reference when it
            // runs later instead of reading the field again.
            val currentActivity = activity!!
            val subscriptions = disposables
            // Example: CATALOG_IN_DRAWER maps to DRAWER, so the configuration is clean-loaded with
            // CLEAN_LOAD_CONFIG. CATALOG_REPLACEMENT_IN_VISUALIZATION maps to VISUALIZATION, so
            // the configuration is added with ADD_CONFIGURATIONS.
            val loadMode = if (displayMode !== CatalogController.DisplayMode.VISUALIZATION) {
                ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG
            } else {
                ProjectEditState.ProjectOperation.ADD_CONFIGURATIONS
            }
            ProjectLoader.openConfiguration(subscriptions, configuration, loadMode) { error ->
                currentActivity.onError(error)
            }
        }
    }

    override fun onNavigationChanged(newNavigation: ArrayList<CatalogItem>) {
        // Parametric values are reset only when no item in the new hierarchy is a parametric
        // dimensions item. Example: going back from a PARAMETRIC_DIMENSIONS item to its category
        // leaves no such item, so modified, dimensions, item values and type are cleared. While
        // one such item stays anywhere in the stack, the entered values are kept.
        val requireNonParametric = !newNavigation.any { it.displayMode === ItemType.PARAMETRIC_DIMENSIONS || it.displayMode === ItemType.PARAMETRIC_DIMENSIONS_OPTISSIME }
        if (requireNonParametric) {
            val values = parametricData.data()
            values.modified = false
            values.dimensions.clear()
            values.itemValues.clear()
            values.parametricType = null
        }
    }

    /**
     * Builds the CatalogViewData that data() later casts controller back to.
     */
    override fun createController(): SearchForm.SearchPanelState<CatalogItem, CatalogController.CatalogButton, FurnitureSearch> =
        CatalogController.CatalogViewData()

    /**
     * The cast holds only while controller is the object that createController built.
     */
    override fun data(): CatalogController.CatalogViewData = controller as CatalogController.CatalogViewData

    /**
     * Only the visualization catalog, bookmarks, collection, datasheet and replacement keys have a
     * multi-catalog screen. Every other key gives null, and onItemSelected then treats loading as
     * false.
     */
    override val navigator: MultiCatalogController?
        get() {
            val entry = when (instanceKey) {
                NavigationEntry.CATALOG_IN_VISUALIZATION, NavigationEntry.BOOKMARKS_IN_VISUALIZATION, NavigationEntry.COLLECTION_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_IN_VISUALIZATION
                NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION
                NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION -> NavigationEntry.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION
                else -> null
            }
            return if (entry != null) activity!!.getScreen(entry) as MultiCatalogController else null
        }

    /**
     * Unlike navigator, an unmapped key throws here. Examples are BOOKMARKS_IN_VISUALIZATION,
     * COLLECTION_IN_VISUALIZATION and the home keys, which have no datasheet screen.
     */
    override val searchControls: DatasheetController
        get() {
            val entry: NavigationEntry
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

    /**
     * Each key belongs to exactly one mode: HOME for the home keys, FULLSCREEN for the activity,
     * DRAWER for the drawer keys, and VISUALIZATION for all five visualization keys.
     */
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
            // False both when there is no current item and when the current item is anything other
            // than CATALOGS_FOR_SEARCH.
            return item != null && item.displayMode === ItemType.CATALOGS_FOR_SEARCH
        }

    /**
     * Reading this property also notifies each visibility listener with the result, in
     * registration order, on every read. DRAWER and FULLSCREEN count as searching, while HOME and
     * VISUALIZATION do not.
     */
    override val isSearching: Boolean get() {
        val searching = displayMode === CatalogController.DisplayMode.DRAWER || displayMode === CatalogController.DisplayMode.FULLSCREEN
        for (listener in catalogListeners.visibilityListeners) {
            listener.onVisibilityChanged(searching)
        }
        return searching
    }

    /**
     * An object that implements both interfaces lands in both sets. LinkedHashSet ignores a
     * repeated add, and the base class receives the object as well.
     */
    override fun onValueUpdated(listener: Any) {
        if (listener is CatalogListener) {
            catalogListeners.searchListeners.add(listener)
        }
        if (listener is VisibilityListener) {
            catalogListeners.visibilityListeners.add(listener)
        }
        super.onValueUpdated(listener)
    }

    override fun onFieldChanged(listener: Any) {
        // Removing an object that was never added leaves both sets unchanged.
        catalogListeners.searchListeners.remove(listener)
        catalogListeners.visibilityListeners.remove(listener)
        super.onFieldChanged(listener)
    }

    override fun bind(activity: BaseActivity) {
        // The activity is set first because displayMode and isBottomUiEnabled may need it, and the
        // layout state depends on both.
        this.activity = activity
        val data = data()
        val mode = displayMode
        val bottomUiEnabled = isBottomUiEnabled
        // showAll is true only in VISUALIZATION with the bottom UI enabled. onItemSelected uses it
        // to hide the back button when there is no previous item.
        data.showAll = mode === CatalogController.DisplayMode.VISUALIZATION && bottomUiEnabled
        parametricData.host = this
    }

    override fun unbind() {
        super.unbind()
        // After this, saveSearchState and restoreSearchState throw, because both dereference host
        // with !!.
        parametricData.host = null
    }

    override fun setupNavigation() {
        // A new navigator is built on every call, starting from the saved selectedIndex. This
        // fragment is passed in two of its argument positions, along with instanceKey.
        data().items = CatalogNavigator(data().selectedIndex, this, this, instanceKey)
    }

    override fun restoreSearchState(savedState: Bundle) {
        val handler = parametricData
        // The key is prefixed by the host, so each screen instance reads only the parametric
        // bundle it saved itself.
        val bundle = savedState.getBundle(handler.host!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY"))
        val values = handler.data()
        if (bundle != null) {
            @Suppress("UNCHECKED_CAST")
            values.dimensions.putAll(bundle.getSerializable("bigdecimals") as HashMap<BigDecimals, BigDecimal>)
            @Suppress("UNCHECKED_CAST")
            values.itemValues.putAll(bundle.getSerializable("integers") as HashMap<Integers, Int>)
            values.modified = bundle.getBoolean("isPostFurnitureData", false)
            // The type is optional because saveSearchState writes it only when it is non-null.
            values.parametricType = if (bundle.containsKey("parametricType")) {
                bundle.getSerializable("parametricType") as ParametricType
            } else {
                null
            }
        }
    }

    override fun saveSearchState(outState: Bundle) {
        val handler = parametricData
        val bundle = Bundle()
        val values = handler.data()
        // Writes the same keys that restoreSearchState reads. The maps are stored as Serializable
        // and cast back to HashMap on restore.
        bundle.putSerializable("bigdecimals", values.dimensions)
        bundle.putSerializable("integers", values.itemValues)
        bundle.putBoolean("isPostFurnitureData", values.modified)
        val type = values.parametricType
        if (type != null) {
            bundle.putSerializable("parametricType", type)
        }
        outState.putBundle(handler.host!!.prefixedKey("CatalogParametricController_PARAMETRIC_KEY"), bundle)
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
        // Example: for a parametric configuration where parametricInformation() is non-null,
        // modified is true and withClick is false, the dimensions item is displayed and the
        // callback is skipped. With withClick true, the callback runs instead. A non-parametric
        // configuration always reaches the callback.
        if (configuration.isParametric && (parametricInformation() == null || parametricData.data().modified && !withClick)) {
            // With no current item, a parametric configuration that needs dimensions is dropped,
            // and the callback is not called either.
            currentItem()?.let {
                data().items?.displayItem(CatalogItem.createForConfiguration(it.catalog, it.company, configuration, action))
            }
        } else {
            configurationCallback(configuration)
        }
    }

    /**
     * Reads the configuration for outletId using the parametric information as it stands now, then
     * routes it through processConfiguration. The subscription is held in disposables, and a read
     * failure shows the generic error.
     */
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
                activity!!.handle(report.state)
            },
        )
    }

    override fun onFurnitureFlagged(furniture: Furniture, flag: Boolean) {
        // Last non parametric item of the navigation, or the first one.
        val originalItem: CatalogItem? = if (flag) {
            // Throws NullPointerException when flag is true and the navigator is not set up.
            val navigation = data().items!!.hierarchy
            var value: CatalogItem? = null
            // Example: for the hierarchy [catalog, category, PARAMETRIC_DIMENSIONS], index 2 is
            // parametric and index 1 is not, so the category is kept. An empty hierarchy leaves
            // null.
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
        // The callback ignores its processed configuration. It reads the furniture again with the
        // parametric information taken at callback time and sends that result to the cart. The
        // return to originalItem happens right after that read is subscribed, not after the cart
        // call succeeds.
        requestConfiguration(furniture.id(), flag, ItemAction.ADD_TO_CART) {
            val subscriptions = disposables
            val currentActivity = activity!!
            val callbacks = activity!!
            val furnitureId = furniture.id()
            val information = parametricInformation()
            val cart = AppController.get()!!.cart
            // The cart's success message, with its action opening the cart.
            val onAdded: (Configuration) -> Unit = { SwitchedRunnable(callbacks, currentActivity, 3).run() }
            ConfigurationHelper.subscribeConfigurationReading(
                furnitureId,
                information,
                subscriptions,
                { configuration ->
                    // The configuration goes to the cart as the recap of a project holding it alone.
                    val project = Project()
                    // The configuration is added to a fresh project, and the entry stored there is
                    // fetched back so that classicUsage can pair it with that project.
                    val added = project.getConfiguration(project.addConfiguration(configuration), false)
                    cart.subscribe(
                        subscriptions,
                        { onAdded(configuration) },
                        { error -> currentActivity.handle(ErrorReport.writer.displayed(error).state) },
                        listOf(ProjectRecapView.classicUsage(added, project)),
                        null,
                        false,
                    )
                },
                { error ->
                    val report = ErrorReport.create(error)
                    report.state.message = getActivityString(R.string.error_generic)
                    currentActivity.handle(report.state)
                },
            )
            if (originalItem != null) {
                data().items?.displayItem(originalItem)
            }
        }
    }

    override fun onFurnitureToggled(furniture: Furniture, withClick: Boolean) {
        // withClick is passed along, so a toggle without a click can land on the dimensions screen
        // when the values were modified.
        requestConfiguration(furniture.id(), withClick, ItemAction.VISUALIZE) { finalConfiguration ->
            loadConfiguration(finalConfiguration)
        }
    }

    override fun onConfigurationSaved(configuration: Configuration) {
        // withClick is false, so a saved parametric configuration with modified values goes to the
        // dimensions screen instead of being loaded.
        processConfiguration(configuration, false, ItemAction.VISUALIZE) { conf -> loadConfiguration(conf) }
    }

    override fun onCaptureSaved(capture: ServerCapture) {
        // The new project holds only the server capture as its environment, typed SERVER_CAPTURE,
        // and open errors go to the activity.
        val project = Project()
        project.environment().serverCaptures().set(capture)
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        ProjectLoader.openProject(disposables, { activity!!.onError(it) }, project)
    }

    override fun onFurnitureDeleted(furniture: Furniture) {
        // A row's bookmark button: the furniture's bookmark is toggled, then the rows show it.
        toggleBookmark(
            furniture,
            disposables,
            { activity!!.setOptions(ConfiguratorSettings.ConfiguratorPanel.BOOKMARKS) },
            { error -> activity!!.handle(ErrorReport.create(error).withFurniture(furniture).state) },
        )
    }

    override fun onFurnitureUpdated(furniture: Furniture, formUrl: String, title: String) {
        // The furniture's values fill the form URL's placeholders before the URL is handed to the
        // web view.
        val url = PlaceholderFiller.fillPlaceholders(formUrl, furniture)
        val container = activity!!.overlayContainer
        // The overlay container is emptied and made visible before the web view is placed in it.
        container.removeAllViews()
        container.visibility = View.VISIBLE
        val targetedController = instanceKey
        val fragmentActivity = activity!!
        val containerId = container.id
        val transaction = fragmentActivity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
        val fragment = WebViewSimple()
        val bundle = Bundle()
        // The web view is given this screen's instanceKey as its target, along with the URL and
        // the title.
        BaseFragment.putArguments(bundle, BaseFragment.OpeningMode.NORMAL, targetedController)
        bundle.putString("WebViewUrl", url)
        bundle.putString("WebViewTitle", title)
        fragment.arguments = bundle
        // commit() schedules the replace on the fragment manager rather than running it at once.
        transaction.replace(containerId, fragment, "webview_simple_fragment_tag").commit()
    }

    override fun onConfigurationChanged(configuration: Configuration, priceInformation: String) {
        // Without a fragment manager, no dialog is shown and the price text is dropped.
        getFragmentManager()?.also { manager ->
            SimpleMessageDialog.create(
                getActivityString(R.string.price),
                priceInformation,
                getActivityString(R.string.ok),
            ).show(manager, "DatasheetPriceDetail")
        }
    }

    override fun setCatalog(catalog: Catalog) {
        // Returns silently once the activity is finishing or destroyed.
        if (activity!!.isDestroyedOrFinishing) return
        val company = StorageHolder.companyCache.findCompanyByCatalog(catalog)
        // A catalog without a cached company is reported with the generic error, and nothing is
        // opened.
        if (company == null) {
            val currentActivity = activity!!
            val report = ErrorReport.create(NullPointerException("Cannot find company of catalog !"))
            ErrorReport.withWriter(CatalogLogger(catalog))
            val state = report.state
            state.message = getActivityString(R.string.error_generic)
            currentActivity.handle(state)
            return
        }
        val item = CatalogItem.createForCatalog(
            catalog,
            company,
            currentItem()?.run {
                displayMode === ItemType.CATALOGS_FOR_SEARCH
            } ?: false,
        )
        // HOME starts a separate CatalogActivity, while every other mode pushes the item onto this
        // screen's navigator.
        if (displayMode === CatalogController.DisplayMode.HOME) {
            CatalogActivity.start(activity!!, item)
        } else {
            data().items?.displayItem(item)
        }
    }

    override fun showCategory(item: CatalogItem, category: Category) {
        if (!ready || activity!!.isDestroyedOrFinishing) {
            return
        }

        try {
            // A category with a single furniture skips the category list and acts on that
            // furniture directly.
            if (category.hasSingleFurniture()) {
                val furniture = DataLayerRegistry.furnitureData.findSingleById(category.id())
                val inVisualization = displayMode === CatalogController.DisplayMode.VISUALIZATION
                // Example: in VISUALIZATION, even a furniture with a datasheet falls to the second
                // branch and is loaded if displayable. A null lookup makes !! throw, and the catch
                // shows the generic error.
                if (!inVisualization && furniture!!.hasDatasheet()) {
                    onFurnitureClicked(furniture)
                } else if (furniture!!.isDisplayable) {
                    onFurnitureToggled(furniture, false)
                }
                // The view is counted even when the furniture is neither opened nor loaded.
                AnalyticsHub.categoryAnalytics.sendCategoryView(category.id())
            } else {
                val categoryItem = CatalogItem.createForCategory(
                    activity!!,
                    item,
                    category,
                    CatalogItem.Mode.CLASSIC,
                )
                AnalyticsHub.categoryAnalytics.sendCategoryView(category.id())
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
            currentActivity.handle(state)
        }
    }

    /**
     * Values edited through this handler are the same ones that parametricInformation and the
     * bundle methods read.
     */
    override val selectionHandler: CatalogControllerParametric
        get() = parametricData

    override fun showItemPopup(item: CatalogItem) {
        if (!ready || activity!!.isDestroyedOrFinishing) {
            return
        }
        // The item is replaced by one listing all its children, shown in a new activity from HOME
        // and in place otherwise.
        val fullScreen = CatalogItem.allChildrenOf(item)
        if (displayMode === CatalogController.DisplayMode.HOME) {
            CatalogActivity.start(activity!!, fullScreen)
        } else {
            data().items?.displayItem(fullScreen)
        }
    }

    override fun hideItemPopup(item: CatalogItem) {
        if (!ready || activity!!.isDestroyedOrFinishing) {
            return
        }
        // An item already showing search results makes every search listener show search, and the
        // return leaves the method without displaying anything. Any other item is shown again in
        // SEARCH_RESULTS mode.
        val searchItem = if (item.displayMode === ItemType.SEARCH_RESULTS) {
            catalogListeners.searchListeners.forEach { it.showSearch() }
            return
        } else {
            CatalogItem.withDisplayMode(item, ItemType.SEARCH_RESULTS)
        }
        data().items?.displayItem(searchItem)
    }

    override fun onFurnitureClicked(furniture: Furniture) {
        if (!ready || activity!!.isDestroyedOrFinishing) {
            return
        }
        // With no current item, the click is ignored.
        if (currentItem() == null) return
        val datasheet = CatalogItem.createDatasheet(furniture, null)
        // Only CATALOG_IN_ACTIVITY shows the datasheet in place. Every other key, including those
        // in a visualization, starts a CatalogActivity with it.
        if (instanceKey !== NavigationEntry.CATALOG_IN_ACTIVITY) {
            CatalogActivity.start(activity!!, datasheet)
        } else {
            data().items?.displayItem(datasheet)
        }
    }

    override fun onFurnitureOpened(furniture: Furniture) {
        // A furniture without a URL is ignored.
        if (furniture.hasUrl()) {
            ExceptionUtils.openUrl(activity!!, furniture.url())
        }
    }

    override fun onItemSelected(navigationItem: CatalogItem) {
        val item = navigationItem
        // Button states are left unchanged until the screen is ready.
        if (!ready) {
            return
        }
        val itemType = item.displayMode
        val searching = navigator?.isLoading() ?: false
        val bookmarks = itemType === ItemType.BOOKMARKS
        // Example: a SPRINGBOARD item listing MAIN_CATEGORIES counts as view-all, while a
        // DIRECT_CHILDREN item listing FURNITURES does not.
        val viewAll = (
            itemType === ItemType.DIRECT_CHILDREN || itemType === ItemType.SPRINGBOARD
            ) && (
            item.contentType === ContentType.CATEGORIES || item.contentType === ContentType.MAIN_CATEGORIES
            )
        // Search needs the catalog's search enabled, a mode that shows the button and a navigator
        // that is not loading.
        val showSearch = DataLayerRegistry.catalogData.isSearchEnabled(item.catalog) && displayMode.displaySearchButton(activity!!, item) && !searching
        val previousItem = data().items?.previousItem
        data().buttonStates
            .putRawState(
                CatalogController.CatalogButton.BACK,
                displayMode.displayBackButton && (!data().showAll || previousItem != null),
            )
        data().buttonStates.putRawState(
            CatalogController.CatalogButton.SEARCH,
            showSearch && !bookmarks && (item.contentType === ContentType.FURNITURES || viewAll),
        )
        data().buttonStates.setButtonSelected(CatalogController.CatalogButton.SEARCH, itemType === ItemType.SEARCH_RESULTS)
        data().buttonStates.putRawState(
            CatalogController.CatalogButton.SEE_ALL,
            displayMode.displaySeeAllButton(activity!!) && viewAll && !searching,
        )
    }

    /**
     * Returns null unless some dimension or item value is stored and allMissing() is true. The
     * mode then comes from the stored parametric type, and a null type throws
     * IllegalArgumentException.
     */
    override fun parametricInformation(): ParametricInformation? {
        var information: ParametricInformation? = null
        val values = parametricData.data()
        if ((values.dimensions.isNotEmpty() || values.itemValues.isNotEmpty()) && values.allMissing()) {
            check(values.allMissing()) {
                "Parametric information is not sufficient to be exported"
            }
            information = when (values.parametricType) {
                null -> throw IllegalArgumentException("Unsupported parametric type for export : " + values.parametricType)

                // Example: DEPTH 0.6, HEIGHT 2.1, WIDTH 1.2 and ITEM_COUNT 3 give
                // optimumClassic(0.6f, 2.1f, 1.2f, 3). A missing key makes !! throw.
                ParametricType.OPTIMUM_CLASSIC -> ParametricInformation.optimumClassic(
                    values.dimension(BigDecimals.DEPTH)!!.toFloat(),
                    values.dimension(BigDecimals.HEIGHT)!!.toFloat(),
                    values.dimension(BigDecimals.WIDTH)!!.toFloat(),
                    values.itemValue(Integers.ITEM_COUNT)!!,
                )

                // Same as the classic case, plus ITEM_WIDTH, which must also be present.
                ParametricType.OPTIMUM_OPTISSIME -> ParametricInformation.optimumOptissime(
                    values.dimension(BigDecimals.DEPTH)!!.toFloat(),
                    values.dimension(BigDecimals.HEIGHT)!!.toFloat(),
                    values.dimension(BigDecimals.WIDTH)!!.toFloat(),
                    values.itemValue(Integers.ITEM_COUNT)!!,
                    values.itemValue(Integers.ITEM_WIDTH)!!,
                )
            }
        }
        return information
    }

    /**
     * Insertion-ordered sets without duplicates. Search listeners are notified in hideItemPopup,
     * and visibility listeners on each read of isSearching.
     */
    class CatalogListeners {
        val searchListeners = LinkedHashSet<CatalogListener>()
        val visibilityListeners = LinkedHashSet<VisibilityListener>()
    }
}
