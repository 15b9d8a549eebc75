/*
 * Sets up the app's process-wide state when an AppBootstrap is built. The companion's lambda turns
 * any Context into its application context and supplies an AppContext: the one stored on the
 * companion, or a new AppComponents. The init copies the companion's provider fields into global
 * registries, creates the AppController, initializes Model and creates the database holders only
 * when none exist yet. It then copies many ConfiguratorFeature flags and numeric parameters into
 * ModelConfiguration and the Toolbox values, refreshes ApiManager, releases the AppContext and
 * reports the user id to analytics.
 */
package app.bootstrap

import android.content.Context
import analytics2.AnalyticsHub
import api.cache.ApiManager
import app.callbacks.MessageCallback
import app.configuration.creation.QuadenixConfigurationCreator
import app.configurator2.AppContext
import app.configurator2.AppController
import app.configurator2.ConfiguratorSettings.ConfiguratorFeature
import app.configurator2.ConfiguratorSettings.ConfiguratorNumberParameter
import app.configurator2.ErrorReporter
import app.configurator2.MetricsReporter
import app.configurator4.ConfiguratorPresenter
import app.configurator4.ConfiguratorView
import app.data.row.DataLayerRegistry
import app.database.DatabaseHolder
import app.database.StorageHolder
import app.download.DownloadPolicy
import app.download.DownloadPolicyRegistry
import app.lazy.LazyFactory
import app.network.ArgumentLazyValue
import app.strings.StringResolver
import app.strings.StringResolverHolder
import app2.AppComponents
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import coroutines.ExceptionUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import app.settings.AppParameters
import app.settings.FallbackParameters
import app.settings.PreferencesWrapper
import util.AppUtils

/**
 * The constructor is private, so instances come only from the companion's lambda, which always
 * passes the application context rather than the Context it was given.
 */
internal class AppBootstrap private constructor(
  context: Context,
  appInterface: AppContext,
) {

  /**
   * ProviderFactory builds a new SerialRegistry each time it is invoked, and that function is what
   * LazyFactory receives here.
   */
  val serviceLocator = LazyFactory.create(ProviderFactory)

  /**
   * Whatever Context is passed in, the constructor only sees its application context; appInterface
   * falls back to a fresh AppComponents when the companion field is still null at build time.
   */
  companion object : ArgumentLazyValue<AppBootstrap, Context>(
    { context ->
      val applicationContext = context.applicationContext
      AppBootstrap(
        context = applicationContext,
        appInterface = AppBootstrap.appInterface ?: AppComponents(
          context = applicationContext,
        ),
      )
    },
  ) {

    // Read only inside the companion's lambda, so it must be assigned before the instance is built
    // to take effect.
    var appInterface: AppContext? = null
    // The provider fields below are copied into their registries by init at construction time; a
    // later assignment does not reach an instance already built, and null values are copied as
    // null.
    var dataProvider: DownloadPolicy? = null
    var uiProvider: MessageCallback? = null
    var resourceProvider: FallbackParameters? = null
    var stringResolver: StringResolver? = null
    // Invoked only when this init creates a new DatabaseHolder; a null opener is simply skipped.
    var databaseOpener: (() -> Unit)? = null
    // Each assignment runs afterChange and writes the new value to
    // ModelConfiguration.isDevelopmentMode, even when it equals the old one; the initial false is
    // never written, so isDevelopmentMode keeps its own value until the first assignment.
    var IS_DEBUG: Boolean by object : ObservableProperty<Boolean>(
      initialValue = false,
    ) {
      override fun afterChange(
        property: KProperty<*>,
        oldValue: Boolean,
        newValue: Boolean,
      ) {
        ModelConfiguration.isDevelopmentMode = newValue
      }
    }
  }

  init {
    // StringResolverHolder.resolver is assigned before defaultCurrency below, because that line
    // reads the resolver back through the holder.
    DownloadPolicyRegistry.policy = dataProvider
    StringResolverHolder.resolver = stringResolver
    AppParameters.preferences = PreferencesWrapper(context.applicationContext)
    AppParameters.fallbackParameters = resourceProvider
    // The resolver's result wins; when there is no resolver or it returns null, the plain
    // inn_money_symbol resource string is used instead.
    AppParameters.defaultCurrency = StringResolverHolder.resolver?.resolve(context, R.string.inn_money_symbol)
      ?: context.getString(R.string.inn_money_symbol)
    // Read from resources, so qualified resource folders can give a different maximum per device
    // configuration.
    AppParameters.configurationMaxCount = context.resources.getInteger(
      R.integer.inn_configurator_maximum_configurations,
    )
    AppUtils.messageCallback = uiProvider
    appInterface.settings
    val controllerContext = appInterface.implementation
    appInterface.accountStore
    // The controller is stored globally before Model.initialize and DataLayerRegistry receive it;
    // the !! on the next line reads back the value just assigned.
    AppController.instance = AppController(controllerContext)
    val controller = AppController.instance!!
    Model.initialize(appInterface.modelApp, appInterface.fileApp, controller)
    // Configure DatabaseHolder
    val infoProvider = appInterface.settings
    // The whole block runs only when no DatabaseHolder exists yet: if a holder is already present,
    // StorageHolder creation, databaseOpener and DataLayerRegistry creation are all skipped,
    // whatever their current state.
    if (DatabaseHolder.instance == null) {
      DatabaseHolder.instance = DatabaseHolder(infoProvider)
      // Inside the new-holder branch, a StorageHolder that already exists is kept rather than
      // replaced.
      if (StorageHolder.instance == null) {
        StorageHolder.instance = StorageHolder()
      }
      val databaseHolder = DatabaseHolder.instance!!
      // The app opens the SQLite files of the new holder before anything reads them.
      databaseOpener?.invoke()
      // The registry takes the holder created above and the controller, so it can only be built
      // after both exist.
      if (DataLayerRegistry.instance == null) {
        DataLayerRegistry.instance = DataLayerRegistry(databaseHolder, controller)
      }
    }
    AnalyticsHub.delegate.delegate = appInterface.accountStore // Setup the analytics delegate
    controller.onLanguageChanged()
    // computePrice supplies each numeric parameter, which is converted to the type its
    // ModelConfiguration field holds; if a value has a fraction, toInt and toLong drop it, so 60.8
    // becomes 60.
    ModelConfiguration.cameraDefaultAngleHorizontal = controllerContext.computePrice(
      ConfiguratorNumberParameter.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL,
    ).toFloat()
    ModelConfiguration.cameraDefaultAngleVertical = controllerContext.computePrice(
      ConfiguratorNumberParameter.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL,
    ).toFloat()
    ModelConfiguration.cameraFOV = controllerContext.computePrice(
      ConfiguratorNumberParameter.CAMERA_FOV_FACTOR,
    ).toInt()
    // Each boolean below copies one ConfiguratorFeature flag from the controller context into
    // ModelConfiguration. The ones read back later in this init are the shade toggle, the
    // separated config flag, isASmartphone and metrics display, so those assignments must stay
    // above the code that reads them.
    ModelConfiguration.isToolboxClosedOnConfigurationEvent = controllerContext.isEnabled(
      ConfiguratorFeature.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT,
    )
    ModelConfiguration.isLongPressUsedToConfigure = controllerContext.isEnabled(
      ConfiguratorFeature.ENTER_CONFIG_WITH_LONG_PRESS,
    )
    ModelConfiguration.configuratorToolboxAnimDuration = controllerContext.computePrice(
      ConfiguratorNumberParameter.CONFIGURATOR_TOOLBOX_ANIM_DURATION,
    ).toLong()
    ModelConfiguration.daysBeforeOutdatedCache = controllerContext.computePrice(
      ConfiguratorNumberParameter.DAYS_BEFORE_OUTDATED_CACHE,
    ).toLong()
    ModelConfiguration.daysBeforeRefreshSuggestion = controllerContext.computePrice(
      ConfiguratorNumberParameter.DAYS_BEFORE_REFRESH_SUGGESTION,
    ).toLong()
    ModelConfiguration.isCartEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.IS_CART_ENABLED,
    )
    ModelConfiguration.isDracoEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.IS_DRACO_ENABLED,
    )
    ModelConfiguration.isI3DBEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.IS_I3DB_ENABLED,
    )
    ModelConfiguration.isiOS = controllerContext.isEnabled(
      ConfiguratorFeature.IS_IOS,
    )
    ModelConfiguration.areAccessoriesDisplayedInRecap = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_ACCESSORIES_IN_RECAP,
    )
    ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP,
    )
    ModelConfiguration.areAccessoryCategoriesDisplayedInChoosers = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_ACCESSORY_CATEGORIES_IN_CHOOSERS,
    )
    ModelConfiguration.areConfiguratorVideosEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_VIDEOS,
    )
    ModelConfiguration.areNonConfigurableAccessoriesDisplayedInRecap = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_NON_CONFIGURABLE_ACCESSORIES_IN_RECAP,
    )
    ModelConfiguration.areNonConfigurableShadesDisplayedInRecap = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP,
    )
    ModelConfiguration.areShadeCategoriesDisplayedInChoosers = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS,
    )
    ModelConfiguration.areShadeFamilyDisplayedInChoosers = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_SHADE_FAMILY_IN_CHOOSERS,
    )
    ModelConfiguration.areShadeReferenceDisplayedInChoosers = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_SHADE_REF_IN_CHOOSERS,
    )
    ModelConfiguration.isApplyEverywhereShadeToggleEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE,
    )
    // Only when the toggle is enabled does its default state pick the presenter's mode: default on
    // forces auto-apply, default off forces no auto-apply. When the toggle is disabled, the
    // presenter's autoApplyMode is left as it was.
    if (ModelConfiguration.isApplyEverywhereShadeToggleEnabled) {
      if (controllerContext.isEnabled(
          ConfiguratorFeature.APPLY_EVERYWHERE_SHADE_TOGGLE_DEFAULT_STATE,
        )
      ) {
        AppController.getChooserState().presenter
          .autoApplyMode = AutoApplyMode.FORCE_AUTOAPPLY
      } else {
        AppController.getChooserState().presenter
          .autoApplyMode = AutoApplyMode.FORCE_NO_AUTOAPPLY
      }
    }
    ModelConfiguration.isApproximativeAccessoryMatchingEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
      )
    ModelConfiguration.areAutomaticTestsEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_AUTOMATIC_TESTS,
    )
    ModelConfiguration.isCatalogAccessChooserEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CATALOG_ACCESS_CHOOSER,
    )
    ModelConfiguration.isCatalogOpeningHintEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CATALOG_OPENING_HINT,
    )
    ModelConfiguration.isConfiguratorAlbumEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_ALBUM,
    )
    ModelConfiguration.isConfiguratorBannerRecapEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_BANNER_RECAP,
    )
    ModelConfiguration.isConfiguratorBookmarksEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_BOOKMARKS,
    )
    ModelConfiguration.isConfiguratorDatasheetEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_DATASHEET,
    )
    ModelConfiguration.isConfiguratorDimensionsOrientationEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS,
      )
    ModelConfiguration.isConfiguratorFurnitureDuplicateEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_FURNITURE_DUPLICATE,
      )
    ModelConfiguration.isConfiguratorFurnitureReplaceEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_FURNITURE_REPLACE,
      )
    ModelConfiguration.isConfiguratorInAppPoiEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_IN_APP_POI,
    )
    // Must be assigned before the in-app config flag below, which reads it; when it is true, the
    // OR short-circuits and ENABLE_CONFIGURATOR_IN_APP_CONFIG is not queried at all.
    ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG,
      )
    // The separated configuration also enables the in-app configuration
    ModelConfiguration.isConfiguratorInAppConfigEnabled =
        ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled ||
        controllerContext.isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_IN_APP_CONFIG,
      )
    ModelConfiguration.isConfiguratorInAppModularConfigEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_IN_APP_MODULAR_CONFIG,
      )
    ModelConfiguration.isConfiguratorNavigationEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_NAVIGATION,
    )
    ModelConfiguration.isConfiguratorPriceDetailsPopupEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP,
      )
    ModelConfiguration.isDirectSendEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_DIRECT_SEND,
    )
    ModelConfiguration.isDirectSendWithoutRecapEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_DIRECT_SEND_WITHOUT_RECAP,
    )
    ModelConfiguration.isFloorLayoutGenerationEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_FLOOR_LAYOUT_GENERATION,
    )
    ModelConfiguration.areInternalScreenshotsEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_INTERNAL_SCREENSHOTS,
    )
    ModelConfiguration.isIntroductiveVideoEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_INTRODUCTIVE_VIDEO,
    )
    ModelConfiguration.isLastFurnitureDeletionEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_LAST_FURNITURE_DELETION,
    )
    ModelConfiguration.isMultiSelectionEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_MULTI_SELECTION,
    )
    ModelConfiguration.isPOICAtStartupEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_POIC_AT_STARTUP,
    )
    ModelConfiguration.isPOICButtonEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_POIC_BUTTON,
    )
    ModelConfiguration.isNoPriceWarningEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_NO_PRICE_WARNING,
    )
    ModelConfiguration.isProjectSimplifiedCreationEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_PROJECT_SIMPLIFIED_CREATION,
    )
    ModelConfiguration.isAccessoryChangeOnMultiselectionEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_ACCESSORY_CHANGE_ON_MULTISELECTION,
      )
    ModelConfiguration.isShadeChangeOnMultiselectionEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_SHADE_CHANGE_ON_MULTISELECTION,
      )
    ModelConfiguration.isShadeSpringboardEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_SHADE_SPRINGBOARD,
    )
    ModelConfiguration.isSystematicUpdateSuggestionEnabled = controllerContext
      .isEnabled(
        ConfiguratorFeature.ENABLE_SYSTEMATIC_UPDATE_SUGGESTION,
      )
    ModelConfiguration.isThemeButtonEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_THEME_BUTTON,
    )
    ModelConfiguration.isThemeSearchEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_THEME_SEARCH,
    )
    // Reads text through Model.instance(), so it depends on Model.initialize having run earlier in
    // this init.
    ModelConfiguration.externalAnalyticsOrigin = Model.instance()
      .text(Strings.EXTERNAL_ANALYTICS_ORIGIN)
    ModelConfiguration.areAccessorySectionsEnabled =
      controllerContext.isEnabled(
        ConfiguratorFeature.ARE_ACCESSORY_SECTIONS_ENABLED,
      )
    ModelConfiguration.areDatasheetWebLinksEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ARE_DATASHEET_WEB_LINKS_ENABLED,
    )
    ModelConfiguration.areEmptyCategoriesHidden = controllerContext.isEnabled(
      ConfiguratorFeature.HIDE_EMPTY_CATEGORIES,
    )
    ModelConfiguration.arePartTargetsHidden = controllerContext.isEnabled(
      ConfiguratorFeature.HIDE_PARTS_TARGETS,
    )
    ModelConfiguration.arePriceDetailsHidden = controllerContext.isEnabled(
      ConfiguratorFeature.HIDE_PRICE_DETAILS,
    )
    ModelConfiguration.arePricesEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ARE_PRICES_ENABLED,
    )
    ModelConfiguration.areProjectsEnabled = controllerContext.isEnabled(
      ConfiguratorFeature.ARE_PROJECTS_ENABLED,
    )
    ModelConfiguration.areNonOverridableZoneIgnoredForPrice = controllerContext
      .isEnabled(
        ConfiguratorFeature.IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE,
      )
    // Also read by the toolbox loop below, where a tablet without bottom UI forces non-catalog
    // toolboxes out of fullscreen.
    ModelConfiguration.isASmartphone = controllerContext.isEnabled(
      ConfiguratorFeature.IS_A_SMARTPHONE,
    )
    ModelConfiguration.isShadePriceLinkedToFurnitureOption = controllerContext
      .isEnabled(
        ConfiguratorFeature.LINK_SHADE_PRICE_TO_FURNITURE_OPTION,
      )
    ModelConfiguration.areRecapAccessoriesSortedLeftToRight = controllerContext
      .isEnabled(
        ConfiguratorFeature.SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT,
      )
    AppController.applyVuforiaFlags()
    // The block runs only while AppController.instance is non-null; it ignores the let argument
    // and reads controllerContext directly.
    AppController.instance?.let {
      ModelConfiguration.isProjectSavingAutomaticEnabled =
          controllerContext.isEnabled(ConfiguratorFeature.ENABLE_PROJECT_SAVING_AUTOMATIC)
      ModelConfiguration.isProjectSavingPromptSingleProductEnabled =
          controllerContext.isEnabled(ConfiguratorFeature.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT)
    }
    AppController.applyFurnitureFlags()
    AppController.instance?.let {
      // Debug flags
      ModelConfiguration.isDebugDownloadEnabled =
          controllerContext.isEnabled(ConfiguratorFeature.ENABLE_DEBUG_DOWNLOAD)
      ModelConfiguration.isMetricsDisplayEnabled =
          controllerContext.isEnabled(ConfiguratorFeature.ENABLE_METRICS_DISPLAY)
      // Mirrors the ModelConfiguration value just written, so both places agree after startup.
      ExceptionUtils.metricsDisplayEnabled = ModelConfiguration.isMetricsDisplayEnabled
    }
    // Apply the screenshots configuration
    AppController.applyScreenshotFlags()
    // These three flags are local and used only by the toolbox loop that follows.
    val displayCatalogFullscreen = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN,
    )
    val displayChoosersFullscreen = controllerContext.isEnabled(
      ConfiguratorFeature.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN,
    )
    val displayAtBottom = controllerContext.isEnabled(
      ConfiguratorFeature.ENABLE_CONFIGURATOR_BOTTOM_UI,
    )
    // Toolbox values are enum constants, so the flags set here persist across constructions, and
    // any branch that assigns nothing leaves a toolbox's earlier value in place.
    for (toolbox in ConfiguratorView.Toolbox.values()) {
      when (toolbox) {
        // Catalog toolboxes take the catalog setting directly, so they can be switched off
        // fullscreen as well as on.
        ConfiguratorView.Toolbox.CATALOG,
        ConfiguratorView.Toolbox.CATALOG_REPLACE,
        ->
          toolbox.isFullscreen = displayCatalogFullscreen
        else -> if (ConfiguratorPresenter.isFullscreenToolbox(toolbox) && displayChoosersFullscreen) {
          toolbox.isFullscreen = true
        } else if (!ModelConfiguration.isASmartphone && !displayAtBottom) {
          toolbox.isFullscreen = false
        }
      }
      // A toolbox displayed fullscreen is closed as soon as the furniture changes
      toolbox.closeOnFurnitureChange = toolbox.closeOnFurnitureChange || (toolbox.isFullscreen)
    }
    QuadenixConfigurationCreator.errorHandler = ErrorReporter
    // The refresh runs with a default ApiManagerContext after all flags are in ModelConfiguration.
    ApiManager.refresh(ApiManager.ApiManagerContext.createDefault())
    AppController.applyFurnitureFlags()
    // All of this init's reads from appInterface and controllerContext happen before this release;
    // the remaining steps use only global registries.
    appInterface.release()
    // ensureLoaded runs before userInfo is read. A null userInfo reports a null id; otherwise the
    // secondary id is preferred, e.g. secondaryUserId "s1" with userId "u1" reports "s1", and a
    // null secondary reports "u1".
    AnalyticsHub.delegate.onUserIdChanged(
      DataLayerRegistry.userInfosData.run {
        ensureLoaded()
        userInfo
      }?.run {
        secondaryUserId ?: userId
      },
    )
    // Assigned last, after every other startup step in this init has run.
    ExceptionUtils.metricsReporter = MetricsReporter
  }
}
