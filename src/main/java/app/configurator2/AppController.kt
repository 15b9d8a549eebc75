/*
 * Implements the core's ControllerInterface and ApiCallListener by passing each request on to the
 * ConfiguratorSettings it was built with, to DataLayerRegistry loaders, to ApiManager or to Model.
 * Each controller creates its own cart, bookmark repository, quote controller, mail builder, job
 * registry, configurator controller and project saver, and the project saver wraps that same
 * configurator controller. The companion holds one process-wide controller. It must be set through
 * setInstance or the instance property before any companion accessor that reads it with !!, since
 * those throw while it is null. The apply*Flags functions copy settings into ModelConfiguration
 * and do nothing while no controller is set. The session is cached in the companion and dropped by
 * onLanguageChanged.
 */
package app.configurator2

import analytics2.AnalyticsHub
import api.cache.ApiManager
import app.accessories.AccessoryConfigLoader
import app.accessories.ShadeConfigResolver
import android.util.SizeF
import app.bookmarks.BookmarkOperations
import app.bookmarks.FurnitureBookmarkRepository
import app.cart.CartHelper
import app.configuration.creation.QuadenixConfigurationCreator
import app.configurator.ConfigurationHelper
import app.configurator.JobRegistry
import app.configurator3.ConfiguratorController
import app.configurator3.ConfiguratorView
import app.data.row.ApiCallListener
import app.data.row.DataLayerRegistry
import app.caldaro.ProjectController
import app.ui.callback.ActionDispatcher
import diagnostics2.ReportHandler
import diagnostics2.ErrorReport
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import io.reactivex.rxjava3.core.Scheduler
import app.manipulation.ToolbarConfig
import app.network.PipeStrings
import app.project.callbacks.ProjectCaptureActions
import app.project.callbacks.ProjectFormType
import app.project.callbacks.ProjectSaver
import app.quote.QuoteController
import app.selection.SelectionTracker
import app.quote.QuoteContract as QuoteOperations
import app.util.DateUtils
import com.talrerel.quadenix.core.model.application.ControllerInterface
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.interfaces.ConfigurationCreator
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ExecutionException
import mailing.MailBuilder
import mailing.MailGeneration

/**
 * This is where we glue together implementations of logic used in core.
 */
class AppController(
    private val appImplementation: ConfiguratorSettings
) : ControllerInterface, ApiCallListener {

    /**
     * Kept private and handed out only through the cart getter, so every caller gets this same
     * CartHelper.
     */
    private val dataStore: CartHelper =
        CartHelper()

    /** The cart: recap items go in through it. */
    val cart: CartHelper
        get() = dataStore

    /**
     * Handed out as BookmarkOperations by bookmarks() and by the companion's
     * getBookmarkOperations.
     */
    private val toolbarState: FurnitureBookmarkRepository =
        FurnitureBookmarkRepository()

    /**
     * Handed out as QuoteOperations (the QuoteContract alias) through the companion's
     * getQuoteOperations.
     */
    private val fileManager: QuoteController =
        QuoteController()

    /**
     * Handed out as MailGeneration through the companion's getMailGeneration.
     */
    private val modelStore: MailBuilder =
        MailBuilder()

    /**
     * The registry gets its own CoroutineScope on Dispatchers.Main, created together with the
     * controller.
     */
    val jobManager: JobRegistry =
        JobRegistry(CoroutineScope(Dispatchers.Main))

    /**
     * The single configurator behind data(), dispatch, the listener calls, configurator() and the
     * companion's getChooserState and chooserState; all of them reach this same object.
     */
    private val chooserState: ConfiguratorController =
        ConfiguratorController()

    /**
     * Property initializers run in declaration order, so chooserState must be declared above this
     * line; otherwise ProjectSaver would receive it before it is initialized.
     */
    private val modelFactory: ProjectSaver =
        ProjectSaver(chooserState)

    /**
     * All feature checks in this class go through the settings' isEnabled; isFlagEnabledFor
     * exposes the same check to callers.
     */
    private fun isConfigFlagEnabled(feature: ConfiguratorSettings.ConfiguratorFeature): Boolean {
        return appImplementation.isEnabled(feature)
    }

    fun isFlagEnabledFor(feature: ConfiguratorSettings.ConfiguratorFeature): Boolean = isConfigFlagEnabled(feature)

    /** The numeric setting of the configurator for the parameter. */
    fun priceOf(parameter: ConfiguratorSettings.ConfiguratorNumberParameter) = appImplementation.computePrice(parameter)

    override fun defaultConfigurationCreator(): ConfigurationCreator =
        QuadenixConfigurationCreator.defaultProvider().value

    /**
     * The !! throws a NullPointerException when findPrimaryCatalog finds no primary catalog.
     */
    override fun mainCatalog(): Catalog =
        DataLayerRegistry.catalogData.findPrimaryCatalog(false)!!

    /**
     * Each call is recorded under ApiManager's entry for its endpoint, together with whether it
     * was served from cache.
     */
    override fun onApiCall(apiEndpoint: APIEndpoint, call: ApiCall, fromCache: Boolean) {
        ApiManager
            .endpointFor(apiEndpoint)
            .addCall(call, fromCache)
    }

    override fun isStoreModeEnabled(): Boolean {
        return isConfigFlagEnabled(ConfiguratorSettings.ConfiguratorFeature.ENABLE_STORE_MODE)
    }

    /**
     * Preview mode is always off here, whatever the settings say.
     */
    override fun isPreviewModeEnabled(): Boolean {
        return false
    }

    override fun isCachedJsonEnabled(): Boolean {
        return isConfigFlagEnabled(ConfiguratorSettings.ConfiguratorFeature.ENABLE_CACHED_JSON)
    }

    /**
     * Both the global ModelConfiguration flag and the cached JSON feature must be on; either one
     * alone gives false.
     */
    override fun isCatalogAccessChooserEnabled(): Boolean {
        return ModelConfiguration.isCatalogAccessChooserEnabled &&
                isCachedJsonEnabled()
    }

    override fun onUserIdChanged(userId: String?) {
        AnalyticsHub.delegate.onUserIdChanged(userId)
    }

    /**
     * True for every toolbar style except NO_TOOLBAR, as chosen by ConfigurationHelper for this
     * configuration.
     */
    override fun isUsing3DToolbar(configuration: Configuration): Boolean {
        return ConfigurationHelper.selectConfiguratorState(configuration).style != ToolbarConfig.ToolbarStyle.NO_TOOLBAR
    }

    /**
     * The dressing is not used. A null assembly returns NO_CONFIG without touching the registry.
     * Otherwise DataLayerRegistry.instance!! throws if no registry has been set.
     */
    override fun accessoryConfigFor(dressing: Long, assembly: Long?): AccessoryConfig {
        if (assembly != null) {
            val registry = DataLayerRegistry.instance!!
            val loader = registry.assemblyThemeData
            try {
                // The cache keeps one AccessoryConfig per assembly id and uses the loader only for
                // ids it does not hold yet.
                return loader.accessoryConfigCache.getOrPut(assembly, AccessoryConfigLoader(loader, assembly))
            } catch (exception: ExecutionException) {
                // A failed load reaches the caller as an IllegalArgumentException naming the
                // assembly, with the ExecutionException as its cause.
                throw IllegalArgumentException(
                    "Cannot retrieve accessory config for assembly $assembly",
                    exception
                )
            }
        }
        return AccessoryConfig.NO_CONFIG
    }

    /**
     * Unlike accessoryConfigFor, there is no shortcut: every dressing id goes through the shade
     * cache, and load failures are rewrapped the same way.
     */
    override fun shadeConfigFor(dressing: Long): ShadeConfig {
        val loader = DataLayerRegistry.dressingThemeData
        try {
            return loader.shadeConfigCache
                .getOrPut(dressing, ShadeConfigResolver(loader, dressing))
        } catch (exception: ExecutionException) {
            throw IllegalArgumentException(
                "Cannot retrieve shade config for dressing $dressing",
                exception
            )
        }
    }

    /**
     * Localization
     */
    override fun onLanguageChanged() {
        // Only codes that start with "fr-" add a space: for "fr-FR" the separator is a space
        // followed by the COLON text, while "en-GB" or a bare "fr" gets the COLON text alone.
        val withAccent = Model.instance().text(Strings.LANGUAGE_CODE).startsWith("fr-")
        val separator = if (withAccent) " " else ""
        // Dropping the cached session makes the next read of session ask the settings for a new
        // one.
        cachedSession = null

        val colonSeparator = StringBuilder(separator)
            .append(Model.instance().text(Strings.COLON))
            .toString()

        // Custom separators
        PipeStrings.separator = colonSeparator
        // PipeStrings and DateUtils receive the same separator string.
        DateUtils.cachedName = colonSeparator

        // Banner categories shown with the chooser
        ModelConfiguration.setBannerCategoriesForChooser(
            Model.instance().text(Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER)
        )

        // Clear cached stuff
        Model.instance().clearLanguageCache()
        // The language and file caches are cleared after the separators and banner categories have
        // been read.
        Model.files().clearFileCache()
    }

    /**
     * The configurator's project state (what the screen shows).
     */
    fun data(): ProjectController = chooserState.data()

    /**
     * Actions from buttons and menus go to the configurator.
     */
    fun dispatch(action: ActionDispatcher.Action) {
        // Actions are passed on unchanged; this controller adds no handling of its own.
        chooserState.dispatch(action)
    }

    // The components this controller glues together.
    fun platform(): ConfiguratorSettings = appImplementation

    /** The 3D mode the settings open the configurator in. */
    fun defaultMode3d(): Mode3d = appImplementation.getMode3d()

    /** The white page's proportions (its width and height), which the whitepage camera sight takes. */
    fun getAspectRatio(): SizeF = appImplementation.getItemStyle().let { size -> SizeF(size.y, size.x) }

    /** The scheduler results are observed on (the settings' UI scheduler). */
    fun uiScheduler(): Scheduler = appImplementation.getGlobalConfig()

    /**
     * The same object that the companion's getChooserState and chooserState return for the current
     * controller.
     */
    fun configurator(): ConfiguratorController = chooserState

    fun bookmarks(): BookmarkOperations = toolbarState

    /**
     * One tracker per controller, created together with it.
     */
    private val selectionTracker = SelectionTracker()

    /** The part chooser's root selection, as its navigation last showed it. */
    fun getSelectionTracker(): SelectionTracker = selectionTracker

    /** Listeners of the configurator (loading, display, inputs...). */
    fun addListener(listener: Any) {
        // Listeners are typed Any here and passed unchanged to the configurator, which decides
        // what it accepts.
        chooserState.addListener(listener)
    }

    fun removeListener(listener: Any) {
        chooserState.removeListener(listener)
    }

    fun projects(): ProjectCaptureActions = modelFactory

    /** Errors go to the settings, which show them on the screen in front. */
    fun showError(report: ErrorReport.ReportState) {
        // Only the report held by the state is passed to the settings.
        appImplementation.showError(report.report)
    }

    fun setHiddenPanels(vararg panels: ConfiguratorSettings.ConfiguratorPanel) {
        // The spread passes the panels through as they are; calling it with no panels passes an
        // empty array.
        appImplementation.setHiddenPanels(*panels)
    }

    override fun displaySalesCoefficient(): Boolean {
        // ensureLoaded runs before userInfo is read; if there is still no user info, the
        // coefficient is not displayed.
        val loader = DataLayerRegistry.userInfosData
        loader.ensureLoaded()
        return loader.userInfo?.displaySalesCoefficient ?: false
    }

    companion object {

        // Created on first use
        val allPoiToolbarConfig: ToolbarConfig by lazy {
            // Built on first access and then shared by every caller, independent of which
            // controller is set.
            ToolbarConfig(ToolbarConfig.UiMode.ALL_POI, ToolbarConfig.ToolbarStyle.NO_TOOLBAR)
        }

        val poiSettings by lazy {
            // The first read goes through settings, so a controller must be set by then or it
            // throws. The value is then kept even if the controller is later replaced.
            settings.getPoiSettings()
        }

        val toolbarSettings by lazy {
            // Same rule as poiSettings: the first read needs a controller, and later reads return
            // the value from that first read.
            settings.getPartsSettings()
        }

        val addOnlyToolbarConfig: ToolbarConfig by lazy {
            ToolbarConfig(ToolbarConfig.UiMode.ONLY_ADD_POI, ToolbarConfig.ToolbarStyle.ONLY_DELETE)
        }

        /**
         * Throws while no controller is set. Most companion accessors below read through this
         * getter.
         */
        val settings: ConfiguratorSettings
            get() = instance!!.appImplementation

        fun getChooserState(): ConfiguratorController {
            return instance!!.chooserState
        }

        fun getBookmarkOperations(): BookmarkOperations {
            return instance!!.toolbarState
        }

        fun getProjectCaptureActions(): ProjectCaptureActions {
            return instance!!.modelFactory
        }

        fun getQuoteOperations(): QuoteOperations {
            return instance!!.fileManager
        }

        fun getMailGeneration(): MailGeneration {
            return instance!!.modelStore
        }

        /**
         * Does nothing when no controller is set, leaving the ModelConfiguration flags as they
         * were.
         */
        fun applyVuforiaFlags() {
            instance?.let { app ->
                ModelConfiguration.isVuforiaDataNeeded =
                    app.appImplementation.isEnabled(ConfiguratorSettings.ConfiguratorFeature.NEEDS_VUFORIA_DATA)
                ModelConfiguration.isARAvailable =
                    app.appImplementation.isTestingMode
            }
        }

        /**
         * Hide furniture references in HomeByMe mode
         */
        fun applyFurnitureFlags() {
            instance?.let {
                // The controller only decides whether this runs; the value comes from ApiManager,
                // and references are hidden only in HOME_BY_ME mode.
                ModelConfiguration.areFurnitureReferencesHidden = ApiManager.getInstance().apiMode == ApiMode.HOME_BY_ME
            }
        }

        fun applyScreenshotFlags() {
            instance?.let { app ->
                ModelConfiguration.isScreenshotGenerator =
                    app.isConfigFlagEnabled(ConfiguratorSettings.ConfiguratorFeature.SCREENSHOT_GENERATOR_ENABLED)
                ModelConfiguration.isScreenshotGeneratorTransparent =
                    app.isConfigFlagEnabled(ConfiguratorSettings.ConfiguratorFeature.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS)

                // The two screenshotator texts are only loaded when the generator is on; otherwise
                // they keep whatever values they already had.
                if (ModelConfiguration.isScreenshotGenerator) {
                    Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_G3DJ).let {
                        ModelConfiguration.screenshotatorEmptyG3dj = it
                    }
                    Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_I3DB).let {
                        ModelConfiguration.screenshotatorEmptyI3db = it
                    }
                }
            }
        }

        /**
         * The JvmNames keep the property's getter from clashing with the getInstance() function on
         * the JVM; Java code uses peekInstance and putInstance.
         */
        @get:JvmName("peekInstance")
        @set:JvmName("putInstance")
        var instance: AppController? = null

        // The controller set by the bootstrap, under the names its callers use; these throw while
        // instance is null, except instanceOrNull.
        fun getInstance(): AppController = instance!!

        fun instance(): AppController = instance!!

        fun current(): AppController = instance!!

        fun get(): AppController = instance!!

        /**
         * The only accessor here that returns null instead of throwing when no controller is set.
         */
        fun instanceOrNull(): AppController? = instance

        /** The configurator of the current controller, read as a property. */
        @get:JvmName("chooserStateOfInstance")
        val chooserState: ConfiguratorController
            get() = instance!!.chooserState

        /** The controller set by the bootstrap, read as a property (Components.current). */
        val current: AppController
            get() = instance!!

        /**
         * Replaces any previous controller. Lazy values already read and the cached session are
         * not reset here.
         */
        fun setInstance(controller: AppController) {
            instance = controller
        }

        /**
         * The settings also handle error reports (ConfiguratorSettings extends ReportHandler).
         */
        fun getReportHandler(): ReportHandler = settings

        /**
         * appImplementation(), the appImplementation property and getAppImplementation all return
         * settings and throw while no controller is set.
         */
        fun appImplementation(): ConfiguratorSettings = settings

        /** The settings, read as a property. */
        @get:JvmName("appImplementationSettings")
        val appImplementation: ConfiguratorSettings
            get() = settings

        fun getAppImplementation(): ConfiguratorSettings = settings

        /**
         * Renamed for the JVM because the session property's getter would also be called
         * getSession.
         */
        @JvmName("sessionOf")
        fun getSession(): ProjectFormType = session

        /** The settings create and export the files (screenshots, exports). */
        fun fileExporter(): ConfiguratorSettings = settings

        /**
         * Written by session and cleared only by onLanguageChanged.
         */
        private var cachedSession: ProjectFormType? = null

        val session: ProjectFormType
            get() {
                // Created once, then reused until the language changes
                var session = cachedSession
                if (session == null) {
                    // The first read after a reset needs a controller set, since settings throws
                    // without one.
                    session = settings.getCatalogRepository()
                    cachedSession = session
                }
                return session
            }
    }
}
