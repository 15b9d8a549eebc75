/*
 * Runs one part chooser (accessories, shades, themes, or configurable targets when the key gives
 * no type) for a configuration part. loadChooserItem stores the part and resets state.
 * loadChooserData then builds a Single, either from the existing chooser configuration or by first
 * observing a new one through the configurator's chooser sections. It delivers the results on the
 * main thread, where both outcomes clear needsReload and notify the registered views. All
 * per-chooser state lives in the ChooserData returned by data(). Views are held in a Listeners
 * holder: setListener replaces them all, onValueUpdated adds them and onFieldChanged removes them.
 * Most UI-facing calls return early until the inherited ready flag is set, and showChooser clears
 * that flag before showing the fragment.
 */
package app.fragments

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.configurator2.AppController
import app.chooser.navigation.AccessoriesNavigationFactory
import app.chooser.navigation.ConfigurableTargetsNavigationFactory
import app.chooser.navigation.NavigationItem
import app.chooser.navigation.ShadesNavigationFactory
import app.chooser.navigation.ThemesNavigationFactory
import app.configurator3.PartChooser.ChooserConfiguration
import app.configurator3.PartChooser.ChooserCategory
import app.configurator3.PartChooser.ChooserSearchResult
import app.configurator3.PartChooser.ChooserSelection
import app.configurator3.PartChooser.ChooserType
import app.configurator3.PartChooser.PartLoadingInfo
import app.data.row.DataLayerRegistry
import diagnostics2.ErrorReport
import app.deeplink.getFlavorString
import com.google.common.collect.Sets
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.search.ui.PartChooserView as ChooserController
import app.search.ui.PartChooserView.PartChooserState as ChooserData
import app.search.ui.PartChooserView.ChooserViewConfiguration
import app.search.ui.PartChooserView.PartChooserAction
import app.search.ui.SearchForm
import app.search.ui.BaseView.NavigationEntry
import app.search.ui.PartChooserView
import app.search.ui.PartChooserListener
import app.search.ui.PartListView
import app.search.ui.TextInputView
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Structure
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import java.math.BigDecimal
import java.sql.SQLDataException
import java.util.Locale
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.maybe.MaybeEmpty
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe

/**
 * The navigation key fixes chooserType at construction. Most methods throw
 * IllegalArgumentException for a null type; setupNavigation and the early-return paths are the
 * exceptions.
 */
class PartChooserController(key: NavigationEntry) : BaseNavigationFragment<NavigationItem, PartChooserAction, Search<*>>(key), ChooserController {
    /**
     * Slot keys for disposables.replaceWith: DATA for the load in loadChooserData, SEARCH_COUNT
     * for the result count in onSearchUpdated.
     */
    enum class RequestKey {
        DATA, SEARCH_COUNT
    }
    /**
     * Holds at most one chooser listener and one title listener, plus any number of item list
     * views. The set is Guava's concurrent set, so it can be iterated while views register or
     * unregister without a ConcurrentModificationException.
     */
    class Listeners {
        var chooserListener: PartChooserListener? = null
        var titleListener: TextInputView? = null
        val itemListeners: MutableSet<PartListView> = Sets.newConcurrentHashSet()
    }

    /**
     * CHOOSER_TARGETS maps to null, which only setupNavigation handles. Any key other than the
     * four listed throws when the controller is constructed.
     */
    val chooserType: ChooserType? = when (key) {
        NavigationEntry.CHOOSER_ACCESSORIES -> ChooserType.ACCESSORIES
        NavigationEntry.CHOOSER_SHADES -> ChooserType.SHADES
        NavigationEntry.CHOOSER_THEMES -> ChooserType.THEMES
        NavigationEntry.CHOOSER_TARGETS -> null
        else -> throw IllegalArgumentException("Unsupported instance key : ${key.name}")
    }

    /**
     * Hash of the last PartLoadingInfo given to loadChooserItem, starting at 0. Loading info with
     * the same hash a second time keeps the existing selections instead of clearing them.
     */
    private var lastLoadedHash: Int = 0

    private val chooserListeners = Listeners()

    /**
     * Both flags are read from resources in showChooser and only consumed by applyCaldaRo to
     * compute the flag passed to setAccessorySelected.
     */
    private var shadeAsDefault: Boolean = false
    private var openShadeOnClick: Boolean = false
    /**
     * Set by showChooser and cleared at the end of applyItems, so only the first automatic apply
     * after showing can take shadeAsDefault into account.
     */
    var defaultOpen: Boolean = true
    /**
     * A color resource id, not a color value; getBackgroundColor returns it unchanged.
     */
    private var backgroundColorRes: Int = R.color.background_darker

    /**
     * Needs chooserConfiguration; without one it returns an error Single instead of throwing. Only
     * shades pass surfaceToFill and the search flag, which lets the price-based search depend on
     * the filled surface. A null chooserType throws synchronously rather than through the Single.
     */
    private fun fetchSearchResults(searchActive: Boolean): Single<ChooserSearchResult> {
        val v = data().chooserConfiguration
            ?: return Single.error(IllegalStateException("No chooser configuration available"))
        return when (chooserType) {
            ChooserType.ACCESSORIES -> partChooser().loadSearch(v)
            ChooserType.SHADES -> {
                partChooser().loadSearchResultForPrice(
                    v,
                    data().surfaceToFill, searchActive
                )
            }
            ChooserType.THEMES -> partChooser().loadSearchResult(v)
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
        }
    }

    /** The part chooser of the configurator. */
    private fun partChooser() = AppController.getInstance().configurator().getChooserSections()

    /**
     * True only when the state allows search and the current navigation item can show search
     * results.
     */
    fun isSearchActive(): Boolean {
        return data().isSearchEnabled() && isSearchDisplayed()
    }

    /**
     * Title and item views are notified on the calling thread, while the button-state callback is
     * always posted to the UI thread. Called from both load handlers and from onChooserShown when
     * no reload is needed.
     */
    private fun notifyLoadingFinished() {
        chooserListeners.titleListener?.onChooserUpdated()
        chooserListeners.itemListeners.forEach { it.updateLoadingVisibility() }
        activity!!.runOnUiThread { chooserListeners.chooserListener?.onButtonStatesChanged() }
    }

    /**
     * Returns an empty list until a chooser configuration is loaded. Otherwise it also updates the
     * title, refreshes the search UI when the title changed, and pushes the list to every item
     * view, so callers get these side effects too.
     */
    override fun items(): List<PartChooserItem> {
        if (data().chooserConfiguration == null) {
            return emptyList()
        }
        val list = searchItems()

        val context = activity!!
        val type = chooserType!!
        // titleChanged is false only when nothing was done. Example: title enabled and list
        // non-empty gives true even if the name is unchanged; title disabled and title already
        // null gives false.
        val titleChanged = data().let { chooserData ->
            val showTitle = when (type) {
                ChooserType.ACCESSORIES -> context.resources.getBoolean(R.bool.enable_accessory_chooser_title_selection)
                ChooserType.SHADES -> context.resources.getBoolean(R.bool.enable_shade_chooser_title_selection)
                else -> false
            }
            if (showTitle) {
                if (list.isNotEmpty()) {
                    chooserData.title = list[0].part().nameWithCategories()
                } else {
                    if (chooserData.title != null) {
                        chooserData.title = null
                    } else {
                        return@let false
                    }
                }
            } else {
                if (chooserData.title != null) {
                    chooserData.title = null
                } else {
                    return@let false
                }
            }
            true
        }

        // The search panel is refreshed on the UI thread only after the fragment is ready, so
        // early calls just update the stored title.
        if (titleChanged && ready) {
            activity!!.runOnUiThread { onSearchCleared() }
        }
        chooserListeners.itemListeners.forEach { it.showParts(list) }

        return list
    }

    /**
     * Set by loadChooserItem; while it is null, loadChooserData does nothing.
     */
    override fun currentPart(): PartLoadingInfo? {
        return data().loadingInfo
    }

    /**
     * Themes ignore the configuration in the call itself but still return empty without one, like
     * the other types.
     */
    fun searchItems(): List<PartChooserItem> {
        val v = data().chooserConfiguration
            ?: return emptyList()

        return when (chooserType) {
            ChooserType.ACCESSORIES -> partChooser().getSelectedItems(v, data().selections)
            ChooserType.SHADES -> partChooser().getItemsForSelection(v, data().selections)
            ChooserType.THEMES -> partChooser().getItemsFromSelections(data().selections)
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
        }
    }

    // Search can only be shown once the current navigation item displays search results.
    fun isSearchDisplayed(): Boolean {
        // While a reset is pending the current item counts as absent, so search stays hidden until
        // refreshViewsOf clears resetPending.
        val current = if (data().resetPending) null else data().items?.currentItem
        return data().viewConfiguration.searchDisplayed && current != null && current.displayMode.displaysSearchResults()
    }

    /**
     * Assumes the base class's controller is the ChooserData built by createController; any other
     * type fails the cast.
     */
    override fun data(): ChooserData {
        return controller as ChooserData
    }

    /**
     * Removes the object from every slot that holds it, since one view can fill several. The cast
     * lets remove accept Any.
     */
    override fun onFieldChanged(listener: Any) {
        chooserListeners.let { registered ->
            if (registered.chooserListener == listener) {
                registered.chooserListener = null
            }
            if (registered.titleListener == listener) {
                registered.titleListener = null
            }
            (registered.itemListeners as MutableCollection<Any>).remove(listener)
        }
        super.onFieldChanged(listener)
    }

    /**
     * Registers by type, so one object can become chooser, title and item listener at once.
     * Chooser and title slots are replaced, while item views accumulate and duplicates are ignored
     * by the set.
     */
    override fun onValueUpdated(listener: Any) {
        chooserListeners.let { registered ->
            if (listener is PartChooserListener) {
                registered.chooserListener = listener
            }
            if (listener is TextInputView) {
                registered.titleListener = listener
            }
            if (listener is PartListView) {
                registered.itemListeners.add(listener)
            }
        }
        super.onValueUpdated(listener)
    }

    /**
     * Drops all previous views before registering the new one, and marks the chooser not shown so
     * the next onChooserShown runs its load or notify path again.
     */
    override fun setListener(listener: Any) {
        chooserListeners.let { registered ->
            registered.chooserListener = null
            registered.titleListener = null
            registered.itemListeners.clear()
        }

        data().shown = false

        onValueUpdated(listener)
    }

    /**
     * The category is set only when the current item resolves to a section, and the section id
     * falls back to 0. Example: category 7 with no entry in selectionsByCategory, on an item
     * showing search results with search enabled, sets needsReload and loads. A cached category
     * causes no reload.
     */
    override fun onNavigationChanged(newNavigation: ArrayList<NavigationItem>) {
        (data().items?.currentItem)?.let { current ->
            val searchEntry = current.findSection(data())

            var category: Long? = null
            var section = 0L
            if (searchEntry != null) {
                section = searchEntry.section?.id ?: 0L
                category = current.itemId
            }

            if (category != null) {
                data().getShadeSearch()?.setSectionAndCategory(section, category)
            }
            if (current.displayMode.displaysSearchResults() && data().isSearchEnabled()) {
                if (category == null || !data().selectionsByCategory.containsKey(category)) {
                    data().needsReload = true
                    loadChooserData()
                }
            }
        }
    }

    /**
     * Reads the keys written by saveSearchState. The configuration is cleared first, so a missing
     * id (default -1), an unknown id or a SQLDataException all leave it null; the exception is
     * reported silently.
     */
    override fun restoreSearchState(savedState: Bundle) {
        data().configuration = null
        val configurationKey = prefixedKey("ChooserController_CONFIGURATION_KEY")
        val instanceId = savedState.getLong(configurationKey, -1L)

        try {
            DataLayerRegistry.configurationData.readConfiguration(instanceId)?.let {
                data().configuration = it
            }
        } catch (sqlEx: SQLDataException) {
            ErrorReport.writer.report(sqlEx).state.silent()
        }

        data().surfaceToFill = savedState.getSerializable(prefixedKey("ChooserController_SURFACE_TO_FILL_KEY")) as BigDecimal?
        data().guidance = savedState.getSerializable(prefixedKey("ChooserController_GUIDANCE_KEY")) as String?
        data().guidanceSection = savedState.getSerializable(prefixedKey("ChooserController_GUIDANCE_SECTION_KEY")) as String?

        val saved = savedState.getSerializable(prefixedKey("ChooserController_VIEW_CONFIGURATION_KEY")) as ChooserViewConfiguration
        // Only these four flags are copied onto the existing view configuration; its other fields
        // keep their current values.
        saved.let { flags ->
            data().viewConfiguration.let {
                it.searchDisplayed = flags.searchDisplayed
                it.searchActive = flags.searchActive
                it.rotationActivable = flags.rotationActivable
                it.opacityActivable = flags.opacityActivable
            }
        }

        // Forces the next onChooserShown to reload rather than just notify.
        data().shown = false
        data().needsReload = true
    }

    /**
     * Nullable fields are written only when set, so restoreSearchState reads them back as null,
     * and the configuration id falls back to -1.
     */
    override fun saveSearchState(outState: Bundle) {
        data().let { chooserData ->
            chooserData.configuration?.let { cfg ->
                val cfgInstanceId = cfg.instanceId()
                outState.putLong(prefixedKey("ChooserController_CONFIGURATION_KEY"), cfgInstanceId)
            }
            chooserData.surfaceToFill?.let {
                outState.putSerializable(prefixedKey("ChooserController_SURFACE_TO_FILL_KEY"), it)
            }
            chooserData.guidance?.let {
                outState.putSerializable(prefixedKey("ChooserController_GUIDANCE_KEY"), it)
            }
            chooserData.guidanceSection?.let {
                outState.putSerializable(prefixedKey("ChooserController_GUIDANCE_SECTION_KEY"), it)
            }
            outState.putSerializable(prefixedKey("ChooserController_VIEW_CONFIGURATION_KEY"), chooserData.viewConfiguration)
        }
    }

    /**
     * Both refreshes do the same thing: every item view redraws its content.
     */
    override fun refreshSelection() {
        chooserListeners.itemListeners.forEach { it.refreshContent() }
    }

    override fun refreshPrices() {
        chooserListeners.itemListeners.forEach { it.refreshContent() }
    }

    /**
     * The navigation id is the owner's position in selections, which is -1 when the owner is
     * absent. A null request throws only when navigation items exist.
     */
    override fun onResultReceived(request: ChooserCategory?) {
        if (!ready) {
            return
        }
        data().items?.let { navigation ->
            val index = data().selections.indexOf(request!!.owner)
            val article = NavigationItem(index.toLong(), request)
            navigation.displayItem(article)
        }
    }

    /**
     * atRoot needs both conditions: the chooser listener offers no back navigation (a missing
     * listener counts as none) and navigation is at its root. Example: a listener with back
     * navigation enables BACK unless search is active.
     */
    override fun onItemSelected(item: NavigationItem) {
        if (!ready) {
            return
        }
        data().let { chooserData ->
            val actions = chooserData.buttonStates
            val searchActive = chooserData.viewConfiguration.searchActive
            val atRoot = chooserListeners.chooserListener?.hasBackNavigation() != true &&
                chooserData.items?.isAtRoot == true
            actions.putRawState(PartChooserAction.BACK, !atRoot && !searchActive)
            actions.putRawState(PartChooserAction.SEARCH, isSearchDisplayed())
            actions.setButtonSelected(PartChooserAction.SEARCH, data().isSearchEnabled())
        }
        chooserListeners.chooserListener?.onButtonStatesChanged()
    }

    /**
     * Returns early, leaving all state untouched, when the project has no configuration for the
     * instance id. Past that point the chooser configuration is always cleared, so loadChooserData
     * observes a fresh one.
     */
    override fun loadChooserItem(toLoad: PartLoadingInfo) {
        val reloadData: Boolean

        data().configuration = AppController.getInstance().data().projectState.findConfiguration(toLoad.instanceId) ?: return
        data().loadingInfo = toLoad
        data().needsReload = true
        data().search.reset()
        data().chooserConfiguration = null

        // Hash equality stands in for "same part". Only a changed hash clears the selections, sets
        // resetPending and recomputes the surface and flags.
        val hashCode = toLoad.hashCode()
        when {
            lastLoadedHash != hashCode -> {
                lastLoadedHash = hashCode
                reloadData = true
            }
            else -> reloadData = false
        }

        if (reloadData) {
            data().let { chooserData ->
                chooserData.selections.clear()
                chooserData.selectionsByCategory.clear()
            }

            // Stays set until refreshViewsOf; until then isSearchDisplayed reports false.
            data().resetPending = true

            chooserListeners.itemListeners.forEach { it.onPartsReset() }

            // Targets other than accessory and structure keep the previous surfaceToFill and
            // activable flags.
            when (toLoad.target) {
                PartLoadingInfo.PartLoadingTarget.ACCESSORY -> {
                    val accessory = toLoad.modifiable as Accessory
                    when (chooserType) {
                        ChooserType.ACCESSORIES -> {
                            data().surfaceToFill = accessory.surface()
                            data().viewConfiguration.let {
                                it.opacityActivable = false
                                it.rotationActivable = false
                            }
                        }

                        ChooserType.SHADES -> {
                            data().surfaceToFill = accessory.surface()
                            data().viewConfiguration.let {
                                // Only shades expose opacity and rotation toggles, each enabled
                                // when the part's style is ACTIVABLE.
                                it.opacityActivable = accessory.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                                it.rotationActivable = accessory.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                            }
                        }

                        ChooserType.THEMES -> {
                            data().surfaceToFill = null
                            data().viewConfiguration.let {
                                it.opacityActivable = false
                                it.rotationActivable = false
                            }
                        }

                        else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
                    }
                }

                PartLoadingInfo.PartLoadingTarget.STRUCTURE -> {
                    val struc = (toLoad.modifiable as Structure)
                    when (chooserType) {
                        ChooserType.ACCESSORIES -> {
                            data().surfaceToFill = struc.surface()
                            data().viewConfiguration.let {
                                it.opacityActivable = false
                                it.rotationActivable = false
                            }
                        }

                        ChooserType.SHADES -> {
                            data().surfaceToFill = struc.surface()
                            data().viewConfiguration.let {
                                it.opacityActivable = struc.shadeOpacityStyle() == ShadeOpacityStyle.ACTIVABLE
                                it.rotationActivable = struc.shadeRotationStyle() == ShadeRotationStyle.ACTIVABLE
                            }
                        }

                        ChooserType.THEMES -> {
                            data().surfaceToFill = null
                            data().viewConfiguration.let {
                                it.opacityActivable = false
                                it.rotationActivable = false
                            }
                        }

                        else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
                    }
                }

                else -> { }
            }
        }

        loadChooserData()
    }

    /**
     * ready is cleared before the fragment is shown, so the guarded callbacks do nothing until the
     * base class marks it ready again.
     */
    override fun showChooser(containerId: Int, manager: FragmentManager, open: Boolean) {
        ready = false
        defaultOpen = open
        shadeAsDefault = getBooleanResource(R.bool.use_shade_chooser_as_default)
        openShadeOnClick = getBooleanResource(R.bool.open_shade_chooser_on_first_click)

        showFragment(containerId, BaseFragment.OpeningMode.NORMAL, manager)
    }

    /**
     * Only the accessories chooser acts, and only when the first item's part is an accessory. The
     * last argument is openShadeOnClick for user actions, otherwise defaultOpen && shadeAsDefault.
     * Example: an automatic apply with both true passes true; after applyItems clears defaultOpen
     * it passes false.
     */
    fun applyCaldaRo(
        list: List<PartChooserItem>,
        wasSelected: Boolean,
        fromUser: Boolean
    ) {
        when (chooserType) {
            ChooserType.ACCESSORIES -> {
                val firstOrNull = list.firstOrNull()
                if (firstOrNull != null && firstOrNull.part().partType() == ConfigurationPartType.accessory) {
                    val cross = if (fromUser) openShadeOnClick else defaultOpen && shadeAsDefault
                    AppController.getInstance().configurator().setAccessorySelected(firstOrNull.part() as Accessory, wasSelected, cross)
                }
            }
            ChooserType.SHADES, ChooserType.THEMES -> Unit
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
        }
    }

    /**
     * items() also updates the title and item views. The automatic apply runs only for a non-empty
     * list, but defaultOpen is cleared either way.
     */
    override fun applyItems() {
        val list = items()

        if (list.isNotEmpty()) {
            applyCaldaRo(list, false, false)
        }
        defaultOpen = false
    }

    /**
     * Item views are told the targets changed even when nothing was held.
     */
    override fun releaseItems() {
        val toRelease = data().itemsToRelease
        if (!toRelease.isEmpty()) {
            // The chooser drops the items it held.
            toRelease.clear()
        }

        chooserListeners.itemListeners.forEach { it.onTargetsChanged() }
    }

    /**
     * Marks the chooser shown, then either loads (if needsReload) or just replays the
     * loading-finished notifications.
     */
    override fun onChooserShown() {
        if (!ready) {
            return
        }
        data().shown = true
        if (data().needsReload) {
            loadChooserData()
        } else {
            notifyLoadingFinished()
        }
    }

    /**
     * Does nothing without a current part or when no reload is pending. needsReload is cleared
     * only in the result handlers, not here.
     */
    fun loadChooserData() {
        if (currentPart() == null || !data().needsReload) {
            return
        }

        val markLoaded: () -> Unit = { data().needsReload = false }

        chooserListeners.itemListeners.forEach { it.onPartsLoading() }

        val results: Single<ChooserSearchResult>
        // With a configuration already present, only the search results are fetched. Otherwise the
        // configuration is observed first, stored, and then used for the fetch.
        if (data().chooserConfiguration != null) {
            val isSearchActive = isSearchActive()
            results = fetchSearchResults(isSearchActive)
        } else {
            val part = currentPart()

            val configuration: Maybe<ChooserConfiguration> = if (part == null) {
                MaybeEmpty.INSTANCE as Maybe<ChooserConfiguration>
            } else {
                when (chooserType) {
                    ChooserType.ACCESSORIES -> {
                        partChooser().observeAccessoryConfiguration(currentPart()!!)
                    }
                    ChooserType.SHADES -> partChooser().observeDefaultConfiguration(currentPart()!!)
                    ChooserType.THEMES -> partChooser().observeConfiguration(currentPart()!!)
                    else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
                }
            }

            // searchDisplayed is reset to false, then set to true only when the resource enables
            // search and at least one section is filterable.
            results = configuration.flatMapSingle { loaded: ChooserConfiguration ->

                data().viewConfiguration.searchDisplayed = false
                data().chooserConfiguration = loaded

                if (activity!!.resources.getBoolean(R.bool.enable_part_chooser_search)) {
                    loaded.sections
                        .any { it.filterable }
                        .let { if (it) data().viewConfiguration.searchDisplayed = true }
                }

                fetchSearchResults(
                    isSearchActive()
                )
            }.toSingle()
        }

        // The subscription is stored under the DATA key. Both handlers clear needsReload and
        // notify views; the error path also reports silently and refreshes the search panel.
        disposables.replaceWith(RequestKey.DATA) {
            results.observeOn(AndroidSchedulers.mainThread()).subscribe(
                // success
                ChooserResultHandler(this) {
                    markLoaded()
                    notifyLoadingFinished()
                },

                // error
                { error ->
                    markLoaded()
                    ErrorReport.writer.report(error).state.silent()
                    notifyLoadingFinished()
                    postRefresh(this)
                }
            )
        }
    }

    /**
     * Only the accessories chooser can attach items; other types throw, but only after a
     * configuration exists.
     */
    override fun onItemAdded(item: PartChooserItem) {
        val v = data().chooserConfiguration ?: return

        when (chooserType) {
            ChooserType.ACCESSORIES -> partChooser().attachItem(item, v)
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
        }
    }

    /**
     * The type check runs before the configuration check, so an unsupported type throws even
     * without a configuration. Null input fails at the non-null assertion.
     */
    override fun onItemRemoved(partChooserItem: PartChooserItem?) {
        val item = partChooserItem!!
        when (chooserType) {
            ChooserType.ACCESSORIES, ChooserType.SHADES, ChooserType.THEMES -> Unit
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType?.name}")
        }

        val v = data().chooserConfiguration ?: return

        // The configurator's auto-apply mode is used only when the current item's section has
        // autoApplyEverywhere; otherwise DEFAULT applies.
        val mode = data().items?.currentItem
            ?.findSection(data())?.section?.autoApplyEverywhere == true
        val items = searchItems()
        val currentSelection = items.contains(item)
        val reSelectable = getBooleanResource(R.bool.enable_part_chooser_reselect)
        // An item that is not yet selected, or any item when reselect is enabled, is loaded and
        // the refreshed list is applied. Otherwise it is deselected and the list from before
        // deselection is applied with wasSelected true.
        if (!currentSelection || reSelectable) {
            partChooser().loadItem(
                item,
                v,
                if (mode) AppController.getInstance().configurator().presenter.autoApplyMode else AutoApplyMode.DEFAULT
            )

            val refreshed = items()
            if (refreshed.isNotEmpty()) {
                applyCaldaRo(
                    refreshed,
                    false,
                    true
                )
            }
        } else {
            partChooser().deselectItem(item)

            applyCaldaRo(
                items,
                currentSelection,
                true
            )
        }
    }

    override fun getBackgroundColor(): Int {
        return backgroundColorRes
    }

    /**
     * Falls back to the flat selections unless restoring with search enabled and a non-empty
     * cache. Example: cache {3: A}; null id gives A (the first value), id 3 gives A, id 5 gives an
     * empty list.
     */
    override fun getItemsFor(categoryId: Long?, restore: Boolean): List<ChooserSelection> {
        if (!restore || !data().isSearchEnabled() || data().selectionsByCategory.isEmpty()) {
            return data().selections
        }

        if (categoryId == null) {
            return data().selectionsByCategory.values
                .firstOrNull() ?: emptyList()
        }

        if (!data().selectionsByCategory.containsKey(categoryId)) {
            return emptyList()
        }

        return data().selectionsByCategory[categoryId]!!
    }

    /**
     * Stored under SEARCH_COUNT. A failed count still updates the title, just without a number.
     */
    override fun onSearchUpdated() {
        disposables.replaceWith(RequestKey.SEARCH_COUNT) {
            countResults(this).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { count -> updateSearchTitle(this, count) },
                    { updateSearchTitle(this, null) }
                )
        }
    }

    /**
     * Forces a load even if the last one completed; loadChooserData still needs a current part.
     */
    override fun reloadData() {
        data().needsReload = true
        loadChooserData()
    }

    /**
     * Only the shown flag is cleared; the next onChooserShown sets it again.
     */
    override fun resetShadeOpened() {
        data().shown = false
    }

    override fun setBackgroundColor(color: Int) {
        backgroundColorRes = color
    }

    /**
     * Ignored before ready, so the guidance section is not stored in that state.
     */
    override fun setGuidanceSection(section: String?) {
        if (!ready) {
            return
        }
        data().guidanceSection = section
        chooserListeners.chooserListener?.onGuidanceChanged()
        postRefresh(this)
    }

    /**
     * Acts only on a real change. A count is requested only when activating, but the search panel
     * is refreshed either way.
     */
    override fun setSearchActive(active: Boolean) {
        if (data().viewConfiguration.searchActive != active) {
            data().viewConfiguration.searchActive = active

            if (active) {
                onSearchUpdated()
            }
            onSearchCleared()
        }
    }

    /**
     * Supplies the state object that data() casts back to ChooserData.
     */
    override fun createController(): SearchForm.SearchPanelState<NavigationItem, PartChooserAction, Search<*>> {
        return ChooserData()
    }

    /**
     * Every factory gets the selected index, this controller twice and the instance key. This is
     * the only place a null chooserType is supported, and it picks the targets factory.
     */
    override fun setupNavigation() {
        when (chooserType) {
            null -> data().items = ConfigurableTargetsNavigationFactory(
                data().selectedIndex,
                this,
                this,
                instanceKey
            )
            ChooserType.ACCESSORIES -> data().items = AccessoriesNavigationFactory(
                data().selectedIndex,
                this,
                this,
                instanceKey
            )
            ChooserType.SHADES -> data().items = ShadesNavigationFactory(
                data().selectedIndex,
                this,
                this,
                instanceKey
            )
            ChooserType.THEMES -> data().items = ThemesNavigationFactory(
                data().selectedIndex,
                this,
                this,
                instanceKey
            )
            else -> throw IllegalArgumentException("Unsupported chooser type : ${chooserType.name}")
        }
    }

    companion object {
        @Suppress("unused")
        const val NONE = 0

        /**
         * Accessories always report 0, as does any chooser without a configuration.
         */
        private fun countResults(chooser: PartChooserController): Single<Long> {
            val configuration = chooser.data().chooserConfiguration
                ?: return Single.just(0L)
            return when (chooser.chooserType) {
                ChooserType.ACCESSORIES -> Single.just(0L)
                ChooserType.SHADES -> chooser.partChooser().countParts(configuration)
                ChooserType.THEMES -> chooser.partChooser().observePartCount(configuration)
                else -> throw IllegalArgumentException("Unsupported chooser type : ${chooser.chooserType?.name}")
            }
        }

        /**
         * Exposes the controller's private listener holder.
         */
        fun getListeners(chooser: PartChooserController): Listeners = chooser.chooserListeners

        /** The pending reset is done: the navigation and the item lists show the new part's results. */
        fun refreshViewsOf(chooser: PartChooserController) {
            // The flag is cleared on the calling thread before the UI refresh is posted, so
            // isSearchDisplayed can already return true when the posted work runs.
            chooser.data().resetPending = false
            chooser.activity!!.runOnUiThread {
                chooser.onSearchCleared()
                chooser.refreshSelection()
            }
        }

        /**
         * Posts a search panel refresh only once the chooser is ready.
         */
        fun postRefresh(chooser: PartChooserController) {
            if (chooser.ready) {
                chooser.activity!!.runOnUiThread { chooser.onSearchCleared() }
            }
        }

        /**
         * With a count, the flavored search label is formatted as "%s (%d)" in the default locale,
         * so 12 appends " (12)". A null count gives the bare label. Nothing happens before ready.
         */
        fun updateSearchTitle(chooser: PartChooserController, count: Long?) {
            if (chooser.ready) {
                val title = when {
                    count != null -> String.format(
                        Locale.getDefault(),
                        "%s (%d)",
                        getFlavorString(chooser.activity!!, R.string.search),
                        count
                    )
                    else -> getFlavorString(chooser.activity!!, R.string.search)
                }

                chooser.chooserListeners.titleListener?.setApplyButtonText(title)
            }
        }

    }

}
