/*
 * Adapts the shared configurator settings to an Android app. Most queries (feature flags, numeric
 * parameters, colors, display modes, export targets) are answered from app resources or cached
 * parameters, and UI actions are forwarded to the tracked activity, the BaseActivity host or the
 * HomeScreen controller. The companion object holds the instance; trackActivity and clearActivity
 * keep its activity fields pointing at the current activity. Most methods that need an activity or
 * controller skip their work or return a fallback when it is null, while reset throws instead.
 * Numeric answers are BigDecimal values built from integer, fraction or cached values, colors are
 * unpacked from ARGB ints, and errors go to Crashlytics when it is enabled and to logcat on
 * request.
 */
package app.android

import app.deeplink.TypefaceUtils.getColorCompat
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.Log
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.BoolRes
import androidx.annotation.FractionRes
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AppCompatActivity
import app.configuration.DialogManager
import app.configuration.creation.DataRequirement as RequirementLevel
import app.configurator2.ConfiguratorSettings.ConfiguratorEffectType
import app.configurator2.ConfiguratorSettings.ConfiguratorEffectType.*
import app.configurator2.ConfiguratorSettings.ConfiguratorFeature
import app.configurator2.ConfiguratorSettings.ConfiguratorFeature.*
import app.configurator2.ConfiguratorSettings.ConfiguratorNumberParameter
import app.configurator2.ConfiguratorSettings.ConfiguratorNumberParameter.*
import app.configurator2.ConfiguratorSettings.ConfiguratorPanel
import app.deeplink.DebugFlags
import app.deeplink.ShareLinkFactory
import app.deeplink.TypefaceUtils
import app.deeplink.getFlavorString
import app.fragments.HomeScreen
import app.fragments.LoadingDialogDismisser
import app.fragments.ShowDialogAction
import app.functional.Callback as DialogListener
import app.deeplink.HelpStepLoader
import app.manipulation.ToolbarConfig
import app.network.ArgumentLazyValue
import app.settings.AppParameters
import app.permission.CameraPermissionHelper
import app.permission.DisplayUtils
import app.project.callbacks.ProjectFormType
import app.rating.PromptType
import app2.ConfiguratorSettings
import com.badlogic.gdx.Gdx
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.AbstractVisualizationActivity
import com.talrerel.quadenix.android.activities.BaseActivity
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.activities.VisualizationActivityLandscape
import com.talrerel.quadenix.android.activities.VisualizationActivityPortrait
import com.talrerel.quadenix.android.activities.fragments.ScreenshotatorFragment
import com.talrerel.quadenix.android.util.TalrerelFileProvider
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import coroutines.ExceptionUtils
import diagnostics2.ErrorReport
import app.geometry.Rect2
import graphics.Color2
import texture.TextureData as Pixmaps
import java.io.File
import java.lang.ref.WeakReference
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min

/**
 * Every resource lookup below goes through this context. The companion object creates and holds
 * the instance, and the internal constructor means only code in this module can build one
 * directly.
 */
class ConfiguratorDelegate internal constructor(val context: Context) : ConfiguratorSettings(context) {

  var lastToastTime: Long = 0L
  /**
   * Current activity, set by trackActivity and nulled by clearActivity. setToast, hasFeature,
   * saveFile and reset depend on it.
   */
  var activity: AppCompatActivity? = null
  /**
   * Set only when the tracked activity is a BaseActivity. Used for error handling, panel hiding,
   * export launching and immersive mode.
   */
  var activityHost: BaseActivity? = null
  /**
   * Assigned from outside this class. isConnected reports whether it is set, and the event, error
   * and camera-target methods skip their work while it is null.
   */
  var controller: HomeScreen? = null

  /**
   * Having no controller counts as fullscreen. A controller that exists but is not ready makes the
   * getter throw instead of returning a guess.
   */
  override val isFullscreen: Boolean get() {
    val controller = controller ?: return true
    if (!controller.ready) {
      throw IllegalStateException("The controller is not ready")
    }
    // An unchecked toggle means the view is not fullscreen: an action is posted on the overlay
    // container and false is returned. The container must be non-null there, or the !! throws. A
    // missing checkbox is treated like a checked one and yields true.
    val overlayController = controller.overlayController
    val fullscreenToggle = overlayController.viewHolder.checkBox
    if (fullscreenToggle != null && !fullscreenToggle.isChecked) {
      overlayController.viewHolder.container!!.post(androidx.window.embedding.PostedAction(overlayController, activity, 12))
      return false
    }
    return true
  }

  /**
   * Delegates to saveImage with the last flag false. The !! turns a null result into a
   * NullPointerException, so callers never receive null.
   */
  override fun exportFile(
    pixmap: Pixmaps.Pixels,
    file: File,
    fileName: String,
    asPng: Boolean,
  ): File = ExceptionUtils.saveImage(
    pixmap,
    file,
    fileName,
    asPng,
    false
  )!!

  /**
   * Picks the script-results directory in screenshot-generator mode and a Screenshots folder in
   * the app cache otherwise, then nests the work session directory inside it.
   */
  override fun createExportFile(
    pixmap: Pixmaps.Pixels,
    workSessionDirectory: String,
    fileName: String,
  ): File {
    val cacheDirectory = when {
      ModelConfiguration.isScreenshotGenerator -> File(Model.files().directoryFor(DirectoryType.SCRIPT_RESULTS))
      else -> File(context.cacheDir, "Screenshots")
    }
    val directory = when {
      workSessionDirectory != null -> File(cacheDirectory, workSessionDirectory)
      else -> cacheDirectory
    }
    // The image is always written as PNG (the true argument), with transparency taken from the
    // screenshot-generator setting. A null result throws through the !!.
    return ExceptionUtils.saveImage(
      pixmap,
      directory,
      fileName,
      true,
      ModelConfiguration.isScreenshotGeneratorTransparent
    )!!
  }

  /**
   * The toast is posted through runOnUiThread, so it is shown on the UI thread. With no tracked
   * activity the message is dropped.
   */
  override fun setToast(message: String, showLong: Boolean) {
    activity?.runOnUiThread(ShowToastRunnable(this, message, showLong))
  }

  /**
   * A weak reference does not keep the Toast, or its context, from being garbage collected. This
   * class never reads it.
   */
  var toast: WeakReference<Toast>? = null

  /**
   * True as soon as a controller is assigned, whether or not that controller is ready yet.
   */
  override val isConnected: Boolean get() = controller != null

  /**
   * Looks up download_mode in the four-entry table, with ALL passed as the default.
   */
  override fun getProjectSettings(): RequirementLevel = DisplayUtils.getIntegerResOrDefault(
    context,
    R.integer.download_mode,
    linkedMapOf(
      R.integer.download_mode_required_only to RequirementLevel.REQUIRED,
      R.integer.download_mode_required_with_minimal_data to RequirementLevel.REQUIRED_WITH_MINIMAL_DATA,
      R.integer.download_mode_required_with_photos to RequirementLevel.REQUIRED_WITH_PHOTOS,
      R.integer.download_mode_all to RequirementLevel.ALL
    ),
    RequirementLevel.ALL
  ).let {
    // Public builds clamp any level other than ALL. For example, a configured REQUIRED or
    // REQUIRED_WITH_PHOTOS becomes REQUIRED_WITH_MINIMAL_DATA when is_public_app is true, while
    // ALL stays ALL.
    if (getBooleanResource(R.bool.is_public_app) && it != RequirementLevel.ALL) {
      RequirementLevel.REQUIRED_WITH_MINIMAL_DATA
    } else it
  }

  /**
   * The check needs an activity, so it answers false when none is tracked.
   */
  override fun hasFeature(featureId: String): Boolean = activity?.let {
    ExceptionUtils.hasFeatureEnabled(it, featureId)
  } ?: false

  /**
   * The when is exhaustive over ConfiguratorFeature, so a new enum value will not compile until it
   * is mapped here. Most flags read one boolean resource directly. Entries prefixed with ! invert
   * a hide or disable resource, and a few are constants or come from runtime state.
   */
  override fun isEnabled(preference: ConfiguratorFeature): Boolean = when (preference) {
    CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT -> getBooleanResource(R.bool.close_toolbox_on_configuration_event)
    DISABLE_POI_MOBILITY -> getBooleanResource(R.bool.disable_poi_mobility)
    DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP -> getBooleanResource(R.bool.display_accessories_before_shades_in_recap)
    DISPLAY_ACCESSORIES_IN_RECAP -> getBooleanResource(R.bool.display_accessories_in_recap)
    DISPLAY_ACCESSORY_CATEGORIES_IN_CHOOSERS -> getBooleanResource(R.bool.display_accessory_categories_in_choosers)
    // The catalog goes fullscreen only when the bottom menu UI is on and the bottom catalog
    // display is off. For example, bottom UI true and catalog bottom false gives true; every other
    // combination gives false.
    DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN -> when {
      getBooleanResource(R.bool.configurator_menu_bottom_ui) -> !getBooleanResource(R.bool.configurator_catalog_bottom_display)
      else -> false
    }
    DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN -> getBooleanResource(R.bool.enable_part_chooser_fullscreen)
    DISPLAY_NON_CONFIGURABLE_ACCESSORIES_IN_RECAP -> getBooleanResource(R.bool.display_non_configurable_accessories_in_recap)
    DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP -> getBooleanResource(R.bool.display_non_configurable_shades_in_recap)
    DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS -> getBooleanResource(R.bool.display_shade_categories_in_choosers)
    DISPLAY_SHADE_FAMILY_IN_CHOOSERS -> getBooleanResource(R.bool.display_shade_family_in_choosers)
    DISPLAY_SHADE_REF_IN_CHOOSERS -> getBooleanResource(R.bool.display_shade_reference_in_choosers)
    ENABLE_ACCESSORY_CHANGE_ON_MULTISELECTION -> getBooleanResource(R.bool.enable_accessory_change_on_multiselection)
    ENABLE_ALIGNMENT_FROM_BEHIND -> getBooleanResource(R.bool.enable_alignment_from_behind)
    ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE -> getBooleanResource(R.bool.enable_apply_everywhere_shade_toggle)
    APPLY_EVERYWHERE_SHADE_TOGGLE_DEFAULT_STATE -> getBooleanResource(R.bool.apply_everywhere_shade_toggle_default_state)
    ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING -> getBooleanResource(R.bool.configurator_enable_approximative_accessory_matching)
    // Enabled by the resource unless the cached NEVER_DISPLAY_AUTO_HELP_IN_AR flag is set, which
    // turns it off even when the resource is true.
    ENABLE_AUTO_HELP_IN_AR -> when {
      getBooleanResource(R.bool.enable_configurator_auto_help_in_ar) -> !AppParameters.getCachedBoolean(
        context,
        "NEVER_DISPLAY_AUTO_HELP_IN_AR"
      )
      else -> false
    }
    ENABLE_AUTOMATIC_TESTS -> getBooleanResource(R.bool.has_automatic_tests)
    // Once the application state is ready, its own cached-JSON setting decides. Before that,
    // either use_cached_json or is_public_app turns it on. The !! relies on isStateReady having
    // just returned true.
    ENABLE_CACHED_JSON -> when (TalrerelApplication.isStateReady()) {
      true -> TalrerelApplication.state!!.isCachedJsonEnabled
      else -> getBooleanResource(R.bool.use_cached_json) || getBooleanResource(R.bool.is_public_app)
    }
    ENABLE_CAMERA_COLLISION -> getBooleanResource(R.bool.enable_camera_collision)
    ENABLE_CATALOG_ACCESS_CHOOSER -> getBooleanResource(R.bool.enable_catalog_access_chooser)
    ENABLE_CATALOG_OPENING_HINT -> getBooleanResource(R.bool.enable_configurator_catalog_opening_hint)
    ENABLE_CONFIGURATOR_BANNER_RECAP -> getBooleanResource(R.bool.enable_configurator_top_recap_banner)
    ENABLE_CONFIGURATOR_BOTTOM_UI -> getBooleanResource(R.bool.configurator_menu_bottom_ui)
    ENABLE_CONFIGURATOR_ALBUM -> getBooleanResource(R.bool.enable_configurator_album)
    ENABLE_CONFIGURATOR_BOOKMARKS -> getBooleanResource(R.bool.configurator_button_bookmarks)
    ENABLE_CONFIGURATOR_DATASHEET -> getBooleanResource(R.bool.configurator_button_datasheet)
    ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS -> getBooleanResource(R.bool.enable_configurator_dimensions_orientation)
    ENABLE_CONFIGURATOR_FURNITURE_DUPLICATE -> getBooleanResource(R.bool.configurator_button_furniture_duplicate)
    ENABLE_CONFIGURATOR_FURNITURE_REPLACE -> getBooleanResource(R.bool.configurator_button_furniture_replace)
    ENABLE_CONFIGURATOR_IN_APP_CONFIG -> getBooleanResource(R.bool.enable_configurator_in_app_configuration)
    ENABLE_CONFIGURATOR_IN_APP_MODULAR_CONFIG -> getBooleanResource(R.bool.enable_configurator_in_app_modular_configuration)
    ENABLE_CONFIGURATOR_IN_APP_POI -> getBooleanResource(R.bool.enable_configurator_in_app_poi)
    ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG -> getBooleanResource(R.bool.enable_configurator_in_app_separated_configuration)
    ENABLE_CONFIGURATOR_NAVIGATION -> getBooleanResource(R.bool.configurator_menu_navigation)
    // Requires both the resource flag and a non-blank flavor-specific price sentence. A blank
    // sentence keeps the popup disabled even when the flag is set.
    ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP -> when {
      getBooleanResource(R.bool.enable_configurator_sentence_price_info) -> context.getFlavorString(R.string.sentence_price_info).isNotBlank()
      else -> false
    }
    ENABLE_CONFIGURATOR_VIDEOS -> getBooleanResource(R.bool.configurator_button_videos)
    ENABLE_DEBUG_DOWNLOAD -> DebugFlags.isDebugDownloadEnabled
    ENABLE_DIRECT_SEND -> ShareLinkFactory.isDirectSendEnabled(context, false)
    ENABLE_DIRECT_SEND_WITHOUT_RECAP -> getBooleanResource(R.bool.direct_send_whitout_recap)
    ENABLE_FLOOR_LAYOUT_GENERATION -> getBooleanResource(R.bool.enable_configurator_floor_layout_generation)
    ENABLE_FURNITURE_ADJUSTMENT -> getBooleanResource(R.bool.enable_furniture_adjustment)
    ENABLE_INTRODUCTIVE_VIDEO -> getBooleanResource(R.bool.video_enabled)
    ENABLE_LAST_FURNITURE_DELETION -> getBooleanResource(R.bool.enable_configurator_last_furniture_deletion)
    ENABLE_MAGNETISM -> getBooleanResource(R.bool.enable_magnetism)
    ENABLE_METRICS_DISPLAY -> getBooleanResource(R.bool.enable_metrics_display)
    ENABLE_MULTI_SELECTION -> getBooleanResource(R.bool.configurator_button_multiselection)
    ENABLE_NO_PRICE_WARNING -> getBooleanResource(R.bool.enable_warning_furniture_has_no_price)
    ENABLE_POIC_AT_STARTUP -> getBooleanResource(R.bool.enable_poic_at_startup)
    ENABLE_POIC_BUTTON -> getBooleanResource(R.bool.configurator_button_poic)
    ENABLE_PROJECT_SAVING_AUTOMATIC -> getBooleanResource(R.bool.enable_automatic_project_saving)
    ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT -> getBooleanResource(R.bool.enable_project_saving_prompt_single_product)
    ENABLE_PROJECT_SIMPLIFIED_CREATION -> getBooleanResource(R.bool.enable_project_simplified_creation)
    ENABLE_SCENE_SCALE -> getBooleanResource(R.bool.enable_scene_scale)
    ENABLE_SELECTION_GRID -> getBooleanResource(R.bool.enable_selection_grid)
    ENABLE_SHADE_CHANGE_ON_MULTISELECTION -> getBooleanResource(R.bool.enable_shade_change_on_multiselection)
    ENABLE_SHADE_SPRINGBOARD -> getBooleanResource(R.bool.enable_shade_chooser_springboard)
    // Store mode comes from cached app parameters, not from resources.
    ENABLE_STORE_MODE -> AppParameters.getCachedBoolean(context, "STORE_MODE")
    ENABLE_SYSTEMATIC_UPDATE_SUGGESTION -> getBooleanResource(R.bool.enable_systematic_update_suggestion)
    ENABLE_THEME_BUTTON -> getBooleanResource(R.bool.configurator_button_themes)
    ENTER_CONFIG_WITH_LONG_PRESS -> getBooleanResource(R.bool.enter_config_with_long_press)
    ENABLE_THEME_SEARCH -> getBooleanResource(R.bool.enable_theme_chooser_search)
    ARE_ACCESSORY_SECTIONS_ENABLED -> !getBooleanResource(R.bool.hide_accessory_sections)
    ARE_DATASHEET_WEB_LINKS_ENABLED -> !getBooleanResource(R.bool.hide_datasheet_web_links)
    HIDE_EMPTY_CATEGORIES -> getBooleanResource(R.bool.hide_empty_categories)
    HIDE_PARTS_TARGETS -> getBooleanResource(R.bool.hide_parts_targets)
    HIDE_PRICE_DETAILS -> getBooleanResource(R.bool.hide_price_details)
    ARE_PRICES_ENABLED -> !getBooleanResource(R.bool.hide_prices)
    ARE_PROJECTS_ENABLED -> !getBooleanResource(R.bool.hide_projects)
    IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE -> getBooleanResource(R.bool.ignore_non_overridable_zone_for_price)
    // Derived from is_tablet, so a device flagged as a tablet is never reported as a smartphone.
    IS_A_SMARTPHONE -> !getBooleanResource(R.bool.is_tablet)
    IS_CART_ENABLED -> !getBooleanResource(R.bool.disable_cart)
    // Fixed answers for this platform: Draco is always enabled and IS_IOS is always false.
    IS_DRACO_ENABLED -> true
    IS_I3DB_ENABLED -> !getBooleanResource(R.bool.disable_i3db)
    IS_IOS -> false
    LINK_SHADE_PRICE_TO_FURNITURE_OPTION -> getBooleanResource(R.bool.link_shade_price_to_furniture_option)
    // True only when at least one help screen is enabled and CONFIGURATOR_SCREEN_ID is itself
    // enabled.
    NEEDS_3D_TUTORIAL -> when {
      AppParameters.helpers.isAnyScreenEnabled(context) &&
        AppParameters.isScreenEnabled(context, "CONFIGURATOR_SCREEN_ID") -> true
      else -> false
    }
    NEEDS_VUFORIA_DATA -> false
    SCREENSHOT_GENERATOR_ENABLED -> getBooleanResource(R.bool.use_screenshot_generation)
    ENABLE_INTERNAL_SCREENSHOTS -> true
    // The cached SCREENSHOTATOR_OUTPUT_TRANSPARENT flag is read only when screenshot generation is
    // enabled; otherwise the answer is false.
    SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS -> when {
      getBooleanResource(R.bool.use_screenshot_generation) ->
        AppParameters.getCachedBoolean(context, "SCREENSHOTATOR_OUTPUT_TRANSPARENT")
      else -> false
    }
    SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT -> getBooleanResource(R.bool.sort_recap_accessories_left_to_right)
  }

  /**
   * Returns each ConfiguratorNumberParameter as a BigDecimal taken from an integer resource, a
   * fraction resource or a cached parameter. The when is exhaustive, so a new parameter must be
   * mapped here.
   */
  override fun computePrice(preference: ConfiguratorNumberParameter): BigDecimal = when (preference) {
    CAMERA_FOV_FACTOR -> getIntegerResource(R.integer.configurator_camera_fov_factor)
    CAMERA_FLOOR_HEIGHT -> getIntegerResource(R.integer.configurator_camera_floor_height)
    // The float is turned into a String first so BigDecimal keeps its short decimal form. For
    // example, 1.2F becomes 1.2 rather than the binary expansion 1.2000000476837158203125.
    CAMERA_INITIAL_POSITION_FACTOR -> BigDecimal(AppParameters.getCachedFloat(context, "CONFIGURATOR_INITIAL_ZOOM").toString())
    CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL -> getIntegerResource(R.integer.configurator_camera_angle_horizontal)
    CAMERA_INITIAL_VIEW_ANGLE_VERTICAL -> getIntegerResource(R.integer.configurator_camera_angle_vertical)
    CONFIGURATOR_SELECTION_MAIN_EFFECT_SCALE -> getFractionValue(R.fraction.inn_configurator_selection_main_effect_scale)
    CONFIGURATOR_SELECTION_SECONDARY_EFFECT_SCALE -> getFractionValue(R.fraction.inn_configurator_selection_secondary_effect_scale)
    // Reads the platform's config_longAnimTime, not an app resource.
    CONFIGURATOR_TOOLBOX_ANIM_DURATION -> getIntegerResource(android.R.integer.config_longAnimTime)
    DAYS_BEFORE_OUTDATED_CACHE -> getIntegerResource(R.integer.days_before_outdated_cache)
    DAYS_BEFORE_REFRESH_SUGGESTION -> getIntegerResource(R.integer.days_before_cache_refresh_suggestion)
    DEMO_ROTATION_DELAY -> getIntegerResource(R.integer.configurator_demo_rotation_delay)
    DEMO_ROTATION_TIME_1_TURN -> getIntegerResource(R.integer.configurator_demo_time_for_1_turn)
    // Screenshot-generator values come from cached ints; BigDecimal(Int) represents them exactly.
    SCREENSHOTATOR_FOV_FACTOR -> BigDecimal(AppParameters.getCachedInt(context, "SCREENSHOTATOR_FOV_FACTOR"))
    SCREENSHOTATOR_SIZE_HEIGHT -> BigDecimal(AppParameters.getCachedInt(context, "SCREENSHOTATOR_OUTPUT_HEIGHT"))
    SCREENSHOTATOR_SIZE_WIDTH -> BigDecimal(AppParameters.getCachedInt(context, "SCREENSHOTATOR_OUTPUT_WIDTH"))
    SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL -> BigDecimal(AppParameters.getCachedInt(context, "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"))
    SCREENSHOTATOR_VIEW_ANGLE_VERTICAL -> BigDecimal(AppParameters.getCachedInt(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL"))
  }

  /**
   * Viewer mode overrides whatever visualization mode is configured.
   */
  override fun getMode3d(): Mode3d {
    return when {
      TalrerelApplication.isViewerMode(context) -> Mode3d.VIEWER
      else -> AppParameters.helpers.getVisualizationMode(context)
    }
  }

  /**
   * Crashlytics recording and logcat output are independent. For example, calling with log false
   * while Crashlytics is disabled reports nothing at all.
   */
  override fun reportError(error: Throwable, log: Boolean) {
    if (TalrerelApplication.isCrashlyticsEnabled) {
      FirebaseCrashlytics.getInstance().recordException(error)
    }
    if (log) {
      Log.e("TalrerelError", error.localizedMessage, error)
    }
  }

  /**
   * The BaseActivity host handles the error first. Only when no host is tracked does a ready
   * controller's activity get it; with neither available, the error is dropped.
   */
  override fun showError(error: ErrorReport) {
    val handled = activityHost?.let {
      it.handle(error.state)
      true
    } ?: false
    if (handled) {
      return
    }
    val controller = controller
    if (controller != null && controller.ready) {
      // A ready controller is expected to have an activity, and the !! throws if it does not.
      controller.activity!!.handle(error.state)
    }
  }

  /**
   * Each warning becomes a separate Crashlytics log line attached to later crash reports. When
   * Crashlytics is off, the warnings are discarded.
   */
  override fun showWarnings(privateWarnings: List<String>) {
    if (TalrerelApplication.isCrashlyticsEnabled) {
      privateWarnings.forEach { message ->
        FirebaseCrashlytics.getInstance().log(message)
      }
    }
  }

  /**
   * Resolves resource references (third argument true) and reads the value's float. The float goes
   * through a String, as for the initial zoom, so the BigDecimal has its short decimal form.
   */
  fun getFractionValue(
    @FractionRes getFractionResource: Int,
  ): BigDecimal {
    val value = TypedValue()
    context.resources.getValue(getFractionResource, value, true)
    return BigDecimal(value.float.toString())
  }

  /**
   * The Int is widened to Long and built with valueOf, which is exact for every Int value.
   */
  fun getIntegerResource(@IntegerRes getIntegerResource: Int): BigDecimal = BigDecimal
    .valueOf(
      context.resources.getInteger(getIntegerResource).toLong()
    )

  /**
   * Like the other resource readers, this throws Resources.NotFoundException for an id that does
   * not exist.
   */
  fun getBooleanResource(@BoolRes getBooleanResource: Int): Boolean = context.resources
    .getBoolean(getBooleanResource)

  /**
   * Null is passed as the default, so a value matching neither entry yields no prompt type at all.
   */
  override val secondaryStore: PromptType? get() = DisplayUtils.getIntegerResOrDefault(
    context,
    R.integer.user_engagement_value,
    linkedMapOf(
      R.integer.user_engagement_app_rating to PromptType.APP_RATING,
      R.integer.user_engagement_store_feedback to PromptType.STORE_FEEDBACK,
    ),
    null
  )

  /**
   * Any value other than the single listed one yields TALREREL.
   */
  override fun getApiMode(): ApiMode = DisplayUtils.getIntegerResOrDefault(
    context,
    R.integer.api_mode_value,
    linkedMapOf(
      R.integer.api_mode_homebyme to ApiMode.HOME_BY_ME
    ),
    ApiMode.TALREREL
  )

  /**
   * Maps sender_style_value to one of fourteen project form types, with MAIL passed as the
   * default.
   */
  override fun getCatalogRepository(): ProjectFormType = DisplayUtils.getIntegerResOrDefault(
    context,
    R.integer.sender_style_value,
    linkedMapOf(
      R.integer.sender_style_easy_order to ProjectFormType.EASY_ORDER_QUOTE,
      R.integer.sender_style_ecolix to ProjectFormType.ECOLIX_QUOTE,
      R.integer.sender_style_furniture_link to ProjectFormType.FURNITURE_LINK,
      R.integer.sender_style_mail to ProjectFormType.MAIL,
      R.integer.sender_style_mail_pdf to ProjectFormType.MAIL_WITH_PDF,
      R.integer.sender_style_print to ProjectFormType.PRINT,
      R.integer.sender_style_quote_form to ProjectFormType.QUOTE_FORM,
      R.integer.sender_style_quote_form_with_pdf to ProjectFormType.QUOTE_FORM_WITH_PDF,
      R.integer.sender_style_spi_form to ProjectFormType.SPI_FORM,
      R.integer.sender_style_webview_js_cart to ProjectFormType.WEBVIEW_JS_CART,
      R.integer.sender_style_webview_js_form to ProjectFormType.WEBVIEW_JS_FORM,
      R.integer.sender_style_webview_js_form_with_photo to ProjectFormType.WEBVIEW_JS_FORM_WITH_PHOTO,
      R.integer.sender_style_webview_url_parameters_form to ProjectFormType.WEBVIEW_URL_PARAMETERS_FORM,
      R.integer.sender_style_win_form to ProjectFormType.WIN_FORM
    ),
    ProjectFormType.MAIL
  )

  /**
   * Only visualization activities are switched to immersive mode. Any other host, or no host, is
   * left unchanged.
   */
  override fun onResume() {
    val immersiveActivity = activityHost as? AbstractVisualizationActivity
    immersiveActivity?.isImmersive = true
  }

  /**
   * Pushes a show-dialog action onto the controller's orderedEvents stream. Without a controller,
   * nothing is shown.
   */
  override fun notifyEvent(dialogType: DialogManager.DialogType, callback: DialogListener) {
    controller?.let { it.orderedEvents.onNext(ShowDialogAction(it, dialogType, callback)) }
  }

  /**
   * Pushes a dismissal for that dialog type onto the same orderedEvents stream that notifyEvent
   * uses.
   */
  override fun applyTheme(dialogType: DialogManager.DialogType) {
    controller?.let { it.orderedEvents.onNext(LoadingDialogDismisser(it, dialogType)) }
  }

  /**
   * Does nothing without an activity. Otherwise it refreshes the screenshot fragment's tools, if
   * that fragment is attached, then either hands the file to the host's export launcher or offers
   * it through a share chooser.
   */
  override fun saveFile(file: File, saveToDevice: Boolean) {
    val activity = activity ?: return
    val fragment = activity.supportFragmentManager
      .findFragmentByTag("ScreenshotatorFragmentTag") as ScreenshotatorFragment?
    fragment?.updateToolsState()
    if (saveToDevice) {
      activityHost?.exportLauncher?.launch(file)
    } else {
      val intent = Intent().apply {
        action = Intent.ACTION_SEND
        // Grants read access to the content URI so the chosen app can open the file. Assigning
        // flags here replaces any flags set earlier.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        putExtra(Intent.EXTRA_STREAM, TalrerelFileProvider.getUri(activity, file))
        // The MIME type is fixed to application/zip for every shared file.
        type = "application/zip"
      }
      activity.startActivity(Intent.createChooser(intent, activity.getFlavorString(R.string.share)))
    }
  }

  /**
   * Fails fast with IllegalStateException when no activity is tracked.
   */
  override fun reset() {
    val safeActivity = checkNotNull(activity) {
      "No activity currently running, cannot launch the configurator !"
    }
    // The lambda reads the activity field again when invoked instead of capturing safeActivity. A
    // delayed call therefore uses whichever activity is tracked at that time, and does nothing if
    // none is. Tablets get the landscape activity, other devices the portrait one.
    val goToActivity: () -> Unit = {
      activity?.let {
        it.startActivity(
          Intent(
            it,
            if (it.resources.getBoolean(R.bool.is_tablet)) VisualizationActivityLandscape::class.java
            else VisualizationActivityPortrait::class.java
          ).apply {
            LinkActivity.launch(it, this)
          }
        )
      }
    }
    // The launch runs right away only when the permission is already granted.
    if (CameraPermissionHelper.requestCameraPermission(safeActivity, goToActivity)) {
      goToActivity()
    }
  }

  /**
   * Builds a POI UI mode and a toolbar style, each read from the given integer resource. ALL_POI
   * and NO_TOOLBAR are passed as the defaults for values that match no entry.
   */
  fun buildDisplayOptions(
    @IntegerRes configValue: Int,
    @IntegerRes toolbarValue: Int,
  ): ToolbarConfig = ToolbarConfig(
    DisplayUtils.getIntegerResOrDefault(
      context,
      configValue,
      linkedMapOf(
        R.integer.configuration_display_add_and_shade_poi to ToolbarConfig.UiMode.ADD_AND_SHADE_POI,
        R.integer.configuration_display_add_poi to ToolbarConfig.UiMode.ONLY_ADD_POI,
        R.integer.configuration_display_full_poi to ToolbarConfig.UiMode.ALL_POI,
        R.integer.configuration_display_no_poi to ToolbarConfig.UiMode.NO_UI
      ),
      ToolbarConfig.UiMode.ALL_POI
    ),
    DisplayUtils.getIntegerResOrDefault(
      context,
      toolbarValue,
      linkedMapOf(
        R.integer.configuration_toolbar_display_circle_arc to ToolbarConfig.ToolbarStyle.CIRCLE_ARC,
        R.integer.configuration_toolbar_display_horizontal to ToolbarConfig.ToolbarStyle.HORIZONTAL,
        R.integer.configuration_toolbar_display_only_delete to ToolbarConfig.ToolbarStyle.ONLY_DELETE,
        R.integer.configuration_toolbar_display_vertical to ToolbarConfig.ToolbarStyle.VERTICAL,
        R.integer.configuration_toolbar_display_none to ToolbarConfig.ToolbarStyle.NO_TOOLBAR
      ),
      ToolbarConfig.ToolbarStyle.NO_TOOLBAR
    )
  )

  /**
   * Uses the standard configuration display and toolbar resources.
   */
  override fun getPoiSettings(): ToolbarConfig = buildDisplayOptions(
    configValue = R.integer.configuration_display_value,
    toolbarValue = R.integer.configuration_toolbar_display_value
  )

  /**
   * Same builder, fed the modular configuration resources instead.
   */
  override fun getPartsSettings(): ToolbarConfig = buildDisplayOptions(
    configValue = R.integer.configuration_display_modular_value,
    toolbarValue = R.integer.configuration_toolbar_display_modular_value
  )

  /**
   * Maps each effect type to a color resource and resolves it to a packed ARGB int. The and 0xff
   * masks also undo sign extension from shr. For example, 0x80FF0000 gives red 1.0, green 0, blue
   * 0 and alpha 128/255 ≈ 0.502.
   */
  override fun resolveOption(preference: ConfiguratorEffectType): Color2 {
    val color = context.getColorCompat(
      when (preference) {
        POIC_ADD_BACK -> R.color.poic_add_back_color
        POIC_ADD_FRONT -> R.color.poic_add_front_color
        POIC_CONFIG_BACK -> R.color.poic_config_back_color
        POIC_CONFIG_FRONT -> R.color.poic_config_front_color
        POIC_MODULAR_ADD_BACK -> R.color.poic_modular_add_back_color
        POIC_MODULAR_ADD_FRONT -> R.color.poic_modular_add_front_color
        POIC_MODULAR_SELECT_BACK -> R.color.poic_modular_select_back_color
        POIC_MODULAR_SELECT_FRONT -> R.color.poic_modular_select_front_color
        POIC_SELECT_BACK -> R.color.poic_select_back_color
        POIC_SELECT_FRONT -> R.color.poic_select_front_color
        POIC_SHADE_BACK -> R.color.poic_shade_back_color
        POIC_SHADE_FRONT -> R.color.poic_shade_front_color
        POINT_CLOUD -> R.color.color_control_activated
        SELECTION_MAIN -> R.color.selection_color_primary
        SELECTION_SECONDARY -> R.color.selection_color_secondary
      }
    )
    // ARGB int split into red, green, blue and alpha components in [0, 1]
    return Color2(
      ((color shr 16) and 0xff) / 255F,
      ((color shr 8) and 0xff) / 255F,
      (color and 0xff) / 255F,
      ((color shr 24) and 0xff) / 255F
    )
  }

  /**
   * Holds the instance, created from a Context by ContextToSessionFunction. Every value!! in the
   * helpers below throws if that instance has not been created yet.
   */
  companion object : ArgumentLazyValue<ConfiguratorDelegate, Context>(
    creator = ContextToSessionFunction.instance
  ) {

    /**
     * Records the activity in all three places. Only a BaseActivity becomes activityHost, so
     * tracking any other activity leaves the previous host in place.
     */
    fun trackActivity(currentActivity: AppCompatActivity) {
      when (currentActivity) {
        is BaseActivity -> value!!.activityHost = currentActivity
      }
      value!!.activity = currentActivity
      ConfiguratorSettings.currentActivity = currentActivity
    }

    /**
     * Each field is cleared only if it still points at the activity being cleared. That way, a
     * late clear from an old activity cannot wipe a newer one that is already tracked.
     */
    fun clearActivity(activityToClear: Activity) {
      if (value!!.activityHost == activityToClear) {
        value!!.activityHost = null
      }
      if (value!!.activity == activityToClear) {
        value!!.activity = null
        ConfiguratorSettings.currentActivity = null
      }
    }
  }

  /**
   * Returns Unit either way; with no host, hiding panels is simply skipped.
   */
  override fun setHiddenPanels(vararg panels: ConfiguratorPanel): Unit =
    activityHost?.setHiddenPanels(*panels) ?: Unit

  /**
   * Fills the three rectangles in place, in pixels of the libGDX rendering surface, leaving out
   * space for the toolbar, the top bar, the part chooser and the arrow popup. Does nothing without
   * a controller, and the controller's activity must be non-null.
   */
  override fun setDefaultCameraTargets(zoneRect: Rect2, poiRect: Rect2, arrowRect: Rect2) {
    controller?.run {
      val context = this.activity!!
      val resources = context.resources
      // The bottom menu UI flag also serves as the switch between the portrait and landscape
      // layouts below.
      val isPortraitDisplay = resources.getBoolean(R.bool.configurator_menu_bottom_ui)

      // Uses the libGDX surface size rather than the Android display size.
      val configuratorSize = Point(Gdx.graphics.width, Gdx.graphics.height)
      // 80dp converted to pixels and truncated. For example, at density 2.75 this gives 220px.
      val toolbarSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        80F,
        context.resources.displayMetrics
      ).toInt().toFloat()

      // The popup photo size plus 12dp, truncated. For example, a 300px photo at density 2.0 gives
      // 300 + 24 = 324px.
      val arrowSize = (resources.getDimensionPixelOffset(R.dimen.popup_detail_photo_size) + TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        12F,
        context.resources.displayMetrics
      ).toInt()).toFloat()

      // The largest column count among the three chooser lists decides whether the wider
      // multi-column chooser width applies.
      val columns = max(
        resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
        max(
          resources.getInteger(R.integer.part_chooser_shades_recyclers_columns),
          resources.getInteger(R.integer.part_chooser_themes_recyclers_columns),
        )
      )

      // The portrait layout reserves the chooser height; the landscape layout reserves a width,
      // wider when any chooser has more than one column.
      val displaySizeResource = when (isPortraitDisplay) {
        true -> R.dimen.part_chooser_height
        else -> when (columns > 1) {
          true -> R.dimen.part_chooser_multiple_columns_width
          false -> R.dimen.part_chooser_width
        }
      }

      // Adds a 20% margin to the chooser size: a 500px chooser reserves 600px.
      val zoneSize = resources.getDimensionPixelOffset(displaySizeResource).toFloat() * 1.2F

      // The top bar height, plus the recap banner height when that banner is enabled.
      val topBarHeight = resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_height)
        .toFloat() + when {
        resources.getBoolean(R.bool.enable_configurator_top_recap_banner) ->
          resources.getDimensionPixelOffset(R.dimen.visualization_top_bar_recap_banner_height)
            .toFloat()
        else -> 0F
      }

      // Portrait spans the full width, from the toolbar down to the top bar. For example, on a
      // 1080x1920 surface with a 220px toolbar and a 150px top bar, top is 220 and bottom is 1920
      // - 150 - 220 = 1550. The max(0F, …) calls stop edges going negative on small surfaces.
      zoneRect.apply {
        when {
          isPortraitDisplay -> {
            left = 0F
            right = configuratorSize.x.toFloat()
            top = toolbarSize
            bottom = max(0F, configuratorSize.y - topBarHeight - toolbarSize)
          }
          else -> {
            // In landscape, left is one toolbar width in and right is two toolbar widths from the
            // edge. For example, a 1920x1080 surface gives left 220, right 1480 and bottom 930.
            // min keeps left within the surface width.
            left = min(
              configuratorSize.x.toFloat(),
              toolbarSize
            )
            right = max(0F, configuratorSize.x - toolbarSize * 2)
            top = 0F
            bottom = max(0F, configuratorSize.y - topBarHeight)
          }
        }
      }
      // Portrait reserves zoneSize at the top and bottom, while landscape trims zoneSize from the
      // right only. For example, with a 1920px height, zoneSize 600 and a 150px top bar, portrait
      // gives top 600 and bottom 1170.
      poiRect.apply {
        when {
          isPortraitDisplay -> {
            left = 0F
            right = configuratorSize.x.toFloat()
            top = zoneSize
            bottom = max(0F, configuratorSize.y - topBarHeight - zoneSize)
          }
          else -> {
            left = 0F
            right = max(0F, configuratorSize.x - zoneSize)
            top = 0F
            bottom = max(0F, configuratorSize.y - topBarHeight)
          }
        }
      }
      // Copies the horizontal span of zoneRect, so zoneRect must be filled first, and insets it
      // vertically by arrowSize. For example, with a 1920px height, a 324px arrow and a 150px top
      // bar, top is 324 and bottom is 1446.
      arrowRect.apply {
        left = zoneRect.left
        right = zoneRect.right
        top = min(configuratorSize.y.toFloat(), arrowSize)
        bottom = max(0F, configuratorSize.y - topBarHeight - arrowSize)
      }
    }
  }
}
