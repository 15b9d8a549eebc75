/*
 * Provides fallback values for app parameter keys by type, and throws IllegalArgumentException for
 * any key it does not know. Most defaults are literals. A few are read from Android resources or
 * from ModelConfiguration and VersionConfiguration. The companion object wraps the
 * preference-backed AppParameters, imported as PreferenceParameters. It groups operations on six
 * screen-enable flags, the download mode, store mode and the stored visualization mode, and writes
 * changes through PreferenceParameters.
 */
package parameters

import android.content.Context
import android.util.TypedValue
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.configuration.VersionConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import app.settings.FallbackParameters
import app.settings.AppParameters as PreferenceParameters

class AppParameters : FallbackParameters {
  override fun getInt(context: Context, key: String): Int = when (key) {
    "SCREENSHOTATOR_FOV_FACTOR" -> 2
    "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL" -> 30
    "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL",
    "LAST_SELECTED_STORE",
    "SCREENSHOTATOR_OUTPUT_WIDTH",
    "SCREENSHOTATOR_OUTPUT_HEIGHT" -> 0
    "FILTER_ORDER" -> 6
    else -> throw IllegalArgumentException("Invalid app parameter key : $key")
  }

  override fun getFloat(context: Context, key: String): Float = when (key) {
    "CONFIGURATOR_INITIAL_ZOOM" ->
      TypedValue().also {
        // Resolves the resource into a TypedValue, following references because resolveRefs is
        // true, then reads its float.
        context.resources.getValue(R.fraction.inn_configurator_camera_position_factor, it, true)
      }.float
    "TRANSLATION_FILTER_DCUTOFF" -> 7f
    "ROTATION_FILTER_DCUTOFF" -> 1.5f
    "TRANSLATION_FILTER_BETA" -> 5e-3f
    "ROTATION_FILTER_BETA" -> 1e-2f
    "LAST_ROOM_SURFACE" -> 0f
    "ROTATION_FILTER_MINCUTOFF", "TRANSLATION_FILTER_MINCUTOFF" -> 50f
    else -> throw IllegalArgumentException("Invalid app parameter key : $key")
  }

  override fun getString(context: Context, key: String): String = when (key) {
    "DOWNLOAD_MODE_ID",
    "LAST_FIRST_NAME",
    "LAST_LAST_NAME",
    "LAST_COMPANY",
    "LAST_STORE_MANAGER_NAME",
    "LAST_STORE_NAME",
    "LAST_EMAIL",
    "LAST_ADDRESS_STREET",
    "LAST_ADDRESS_CITY",
    "LAST_ADDRESS_ZIPCODE",
    "LAST_PHONE_NUMBER",
    "LAST_DRIVE_ACCOUNT",
    "DEEP_LINK_URI" -> ""
    "VISUALIZATION_MODE" -> VersionConfiguration.VISUALIZATION_MODE.serverValue()
    else -> throw IllegalArgumentException("Invalid app parameter key : $key")
  }

  override fun getBoolean(context: Context, key: String): Boolean = when (key) {
    in screenIds -> !ModelConfiguration.isScreenshotGenerator
    "CLOSE_BIG_LOADING",
    "DEEP_LINK_RECEIVED",
    "NEVER_DISPLAY_AUTO_HELP_IN_AR",
    "AR_CORE_COMPATIBILITY_POPUP",
    "STORE_MODE",
    "SCREENSHOTATOR_OUTPUT_TRANSPARENT",
    "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS" -> false
    "DOWNLOAD_ALL_SWITCH" ->
      context.resources.getBoolean(R.bool.splaschscreen_download_all_default_state)
    "ANALYTICS_STATE",
    "CRASH_REPORTING_STATE" -> true
    else -> throw IllegalArgumentException("Invalid app parameter key : $key")
  }

  companion object AppParameterHelpers {
    private val screenIds = listOf(
      "CATALOG_SCREEN_CATEGORY_ID",
      "CATALOG_SCREEN_FURNITURES_ID",
      "CONFIGURATOR_SCREEN_ID",
      "FURNITURE_SCREEN_VISUALIZE_ID",
      "HOME_SCREEN_CATALOG_ID",
      "HOME_SCREEN_VIDEO_ID"
    )

    /** Stored visualization mode, replaced by the first available mode when it is not available. */
    fun getVisualizationMode(context: Context): Mode3d {
      // Reads the cached mode string first, then checks it against the modes currently available.
      var mode3d = Mode3d.fromValue(PreferenceParameters.getCachedString(context, "VISUALIZATION_MODE"))
      val availableModes = PreferenceParameters.getAvailableModes(context)
      // An empty list keeps the stored mode unchanged. Otherwise, a stored mode outside the list
      // is replaced by the first entry; for example, with stored C and available [A, B], the
      // result is A.
      if (availableModes.isNotEmpty() && !availableModes.contains(mode3d)) {
        mode3d = availableModes[0]
      }
      return mode3d
    }

    fun disableScreen(context: Context, screenId: String) {
      PreferenceParameters.setBooleanParameter(context, screenId, false)
    }

    fun setAllScreensEnabled(context: Context, state: Boolean) {
      // Writes the same state to each of the six screen keys in screenIds.
      screenIds.forEach { PreferenceParameters.setBooleanParameter(context, it, state) }
    }

    fun isScreenEnabled(context: Context, screenId: String) =
      PreferenceParameters.getCachedBoolean(context, screenId)

    fun isAnyScreenEnabled(context: Context) =
      screenIds.any { screenId -> isScreenEnabled(context, screenId) }

    fun setDownloadMode(context: Context, mode: SplashScreenActivity.SplashscreenDownloadMode?) {
      if (mode != null) {
        PreferenceParameters.setStringParameter(context, "DOWNLOAD_MODE_ID", mode.name)
      } else {
        // Clearing the mode removes the key from preferences, where apply() writes asynchronously.
        // It also removes the key from all five in-memory caches, so no cached value remains for
        // later reads.
        val editor = PreferenceParameters.preferences.edit()
        editor.remove("DOWNLOAD_MODE_ID")
        editor.apply()
        PreferenceParameters.booleanCache.remove("DOWNLOAD_MODE_ID")
        PreferenceParameters.stringCache.remove("DOWNLOAD_MODE_ID")
        PreferenceParameters.intCache.remove("DOWNLOAD_MODE_ID")
        PreferenceParameters.optionalFloatCache.remove("DOWNLOAD_MODE_ID")
        PreferenceParameters.floatCache.remove("DOWNLOAD_MODE_ID")
      }
    }

    fun setStoreMode(context: Context, state: Boolean) {
      PreferenceParameters.setBooleanParameter(context, "STORE_MODE", state)
      // Enabling store mode first disables every screen and then re-enables only the home video
      // screen. The order matters because the bulk write would otherwise override that screen.
      // Disabling store mode leaves the screen flags unchanged.
      if (state) {
        setAllScreensEnabled(context, false)
        PreferenceParameters.setBooleanParameter(context, "HOME_SCREEN_VIDEO_ID", true)
      }
    }

    fun setFloatValue(context: Context, value: Double, key: String) {
      // The value is stored as a float, so it loses double precision. For example, 0.1 comes back
      // from getDouble as roughly 0.10000000149.
      PreferenceParameters.setFloatParameter(context, key, value.toFloat())
    }

    fun getDouble(context: Context, key: String) = PreferenceParameters.getCachedFloat(context, key).toDouble()
  }
}
