/*
 * Answers the configurator's questions from three sources: Android resource values, cached app
 * parameters read through AppParameters, and the activity stored in the companion. Settings cached
 * as ints become enum constants by index, with a fallback when the index is too large. Settings
 * kept as integer resources are matched against maps of resource ids, with a default. finish,
 * reset and openUrl act on currentActivity, which setActivity must fill first. Without it, finish
 * and reset do nothing and openUrl starts from the application context.
 */
package app2

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AppCompatActivity
import graphics.Color2
import app.configuration.DialogManager
import app.configuration.creation.DataRequirement as RequirementLevel
import app.configurator.ScreenshotNamer
import app.configurator2.ConfiguratorSettings as ConfiguratorSettingsContract
import app.engine.EngineManager
import app.error2.CodedException
import app.functional.Callback
import app.locator.Provider2
import app.locator.RepositoryProvider
import app.manipulation.ToolbarConfig
import app.geometry.Rect2
import app.math.vector.Vector22
import app.math.vector.Vector32
import app.model.loader.ModelHelpers
import app.permission.DisplayUtils
import texture.TextureData
import app.project.callbacks.ProjectFormType
import app.project.deletion.ProjectDeletion
import app.rating.PromptType
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.screenshot.modes.DimensionModeSettings
import app.screenshot.modes.OverlayModeSettings
import app.settings.AppParameters
import coroutines.ExceptionUtils
import coroutines.SnapshotConfig
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import diagnostics2.ErrorReport
import network.NetworkUtils
import retrofit2.HttpException
import java.io.File
import java.math.BigDecimal

/**
 * Android implementation of the configurator settings, read from app parameters
 * and Android resources.
 */
open class ConfiguratorSettings(
    val appContext: Context,
) : ConfiguratorSettingsContract {
    /**
     * Each fraction gets its own TypedValue, read with resolveRefs true so a reference to another
     * resource is followed. The returned vector holds the height first and the width second.
     */
    final override fun getItemStyle(): Vector22
        {
            val value = TypedValue()
            appContext.resources.getValue(R.fraction.inn_whitepage_size_height, value, true)
            val height = value.float
            val value1 = TypedValue()
            appContext.resources.getValue(R.fraction.inn_whitepage_size_width, value1, true)
            val width = value1.float
            return Vector22(height, width)
        }

    final override fun getShadeSelector(): Vector32
        =
            Vector32(
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_furniture_offset_1),
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_furniture_offset_2),
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_furniture_offset_3),
            )

    /**
     * The cached int is an index into the enum's declaration order. Any index equal to or above
     * the number of constants falls back to MEDIUM. For example, with N constants a stored N gives
     * MEDIUM, while 0 gives the first constant.
     */
    final override fun getTrackballSensibility(): TrackballManipulator.Sensibility
        {
            val value = AppParameters.cacheInt(appContext, "RENDERER_CAMERA_SENSIBILITY")
            return if (TrackballManipulator.Sensibility.values().size <= value) {
                TrackballManipulator.Sensibility.MEDIUM
            } else {
                TrackballManipulator.Sensibility.values()[value]
            }
        }

    /**
     * Built like getShadeSelector: the three light-direction fractions become the components in
     * order 1, 2, 3.
     */
    final override fun getDimensionColor(): Vector32
        =
            Vector32(
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_light_direction_1),
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_light_direction_2),
                DisplayUtils.getFloatRes(appContext, R.fraction.inn_light_direction_3),
            )

    /**
     * Uses the currently loaded overlay option; the !! makes a null value throw
     * NullPointerException instead of returning null.
     */
    final override fun getAccessSource(): ScreenshotNamer.RecapLayout
        = OverlayModeSettings.loadOption(appContext).value!!

    /**
     * The converted dimension is truncated toward zero by toInt.
     */
    final override fun getPixelSize(): Int
        = DisplayUtils.convertDimension(appContext, 1, 4).toInt()

    /**
     * Shared by getAxisPosition, getFloorAxisPosition and getWallAxisPosition, which pass their x,
     * y and z position resources. The map pairs the back, center and front resource ids with their
     * positions, and CENTER is the default handed in.
     */
    fun axisPositionForResource(
        @IntegerRes resource: Int,
    ): Model3D.AxisPosition =
        DisplayUtils.getIntegerResOrDefault(
            appContext,
            resource,
            LinkedHashMap<Int, Model3D.AxisPosition>().apply {
                set(R.integer.inn_furniture_position_back, Model3D.AxisPosition.BACK)
                set(R.integer.inn_furniture_position_center, Model3D.AxisPosition.CENTER)
                set(R.integer.inn_furniture_position_front, Model3D.AxisPosition.FRONT)
            },
            Model3D.AxisPosition.CENTER,
        )

    final override fun getDimensionDisplayMode(): DimensionDisplayMode
        = DimensionModeSettings.getOptionForResId(appContext, R.integer.inn_dimension_mode).value!!

    /**
     * Same index scheme as getTrackballSensibility, but an index past the last Quality constant
     * falls back to HIGH instead of MEDIUM.
     */
    final override fun getSceneMode(): EngineManager.Quality
        {
            val value = AppParameters.cacheInt(appContext, "RENDERER_QUALITY")
            return if (EngineManager.Quality.values().size <= value) {
                EngineManager.Quality.HIGH
            } else {
                EngineManager.Quality.values()[value]
            }
        }

    /**
     * Only HTTP failures are wrapped: a 404 response becomes a CodedException carrying 404 with
     * the original exception as its cause. Every other throwable comes back unchanged.
     */
    final override fun wrapError(toWrap: Throwable): Throwable =
        when (toWrap) {
            is HttpException -> CodedException(toWrap.code(), toWrap)
            else -> toWrap
        }

    /**
     * The map has nine entries, the center and eight compass directions. CENTER is passed as the
     * default.
     */
    final override fun getMarkerCenter(): Model3D.MarkerCenter
        =
            DisplayUtils.getIntegerResOrDefault(
                appContext,
                R.integer.inn_marker_position_value,
                LinkedHashMap<Int, Model3D.MarkerCenter>().apply {
                    set(R.integer.inn_marker_position_center, Model3D.MarkerCenter.CENTER)
                    set(R.integer.inn_marker_position_n, Model3D.MarkerCenter.NORTH)
                    set(R.integer.inn_marker_position_ne, Model3D.MarkerCenter.NORHT_EAST)
                    set(R.integer.inn_marker_position_e, Model3D.MarkerCenter.EAST)
                    set(R.integer.inn_marker_position_se, Model3D.MarkerCenter.SOUTH_EAST)
                    set(R.integer.inn_marker_position_s, Model3D.MarkerCenter.SOUTH)
                    set(R.integer.inn_marker_position_sw, Model3D.MarkerCenter.SOUTH_WEST)
                    set(R.integer.inn_marker_position_w, Model3D.MarkerCenter.WEST)
                    set(R.integer.inn_marker_position_nw, Model3D.MarkerCenter.NORTH_WEST)
                },
                Model3D.MarkerCenter.CENTER,
            )

    final override fun getSnapshotConfig(): SnapshotConfig
        = ProjectDeletion

    override fun computePrice(preference: ConfiguratorSettingsContract.ConfiguratorNumberParameter): BigDecimal {
        TODO("not implemented")
    }

    final override val isDebugMode: Boolean get() = NetworkUtils.isOnline(appContext)

    final override fun getZoom(): Float
        = AppParameters.cacheFloat(appContext, "SATURATION_VALUE")

    final override fun getMaxFurnitureCount(): Int
        = AppParameters.cacheInt(appContext, "CONFIGURATION_MAX_COUNT")

    final override fun getAxisPosition(): Model3D.AxisPosition
        = axisPositionForResource(R.integer.inn_furniture_position_x_value)

    override val isFullscreen: Boolean get() {
        TODO("not implemented")
    }

    override fun getMode3d(): Mode3d
        = TODO("not implemented")

    final override fun getScale(): Float
        = AppParameters.cacheFloat(appContext, "LUMINOSITY_VALUE")

    /**
     * currentActivity is copied into a local first, because a mutable companion property cannot be
     * smart-cast after the null check. With no activity registered, nothing happens.
     */
    override fun reset() {
        val activity = currentActivity
        if (activity != null) {
            ExceptionUtils.handleActivity(activity)
        }
    }

    /**
     * Work scheduled on this runs on the Android main thread.
     */
    final override fun getGlobalConfig(): Scheduler
        = AndroidSchedulers.mainThread()

    override fun getProjectSettings(): RequirementLevel
        = TODO("not implemented")

    override fun setDefaultCameraTargets(
        initialPositionMirror: Rect2,
        initialPositionPivot: Rect2,
        targetRect4: Rect2,
    ) {
        TODO("not implemented")
    }

    override val secondaryStore: PromptType?
        get() = null

    /**
     * Unlike getDimensionDisplayMode, which reads an integer resource, this uses the loaded
     * option; a null value throws here too.
     */
    final override fun getDisplayModeFallback(): DimensionDisplayMode
        = DimensionModeSettings.loadOption(appContext).value!!

    final override fun getFieldOfView(): Float
        = AppParameters.cacheFloat(appContext, "CONTRAST_VALUE")

    final override fun getCameraAnimMode(): CameraAnimator.AnimationCamMode
        =
            DisplayUtils.getIntegerResOrDefault(
                appContext,
                R.integer.inn_configurator_camera_animation_mode_value,
                LinkedHashMap<Int, CameraAnimator.AnimationCamMode>().apply {
                    set(R.integer.inn_configurator_camera_animation_mode_none, CameraAnimator.AnimationCamMode.NONE)
                    set(
                        R.integer.inn_configurator_camera_animation_mode_moderate,
                        CameraAnimator.AnimationCamMode.MODERATE,
                    )
                    set(R.integer.inn_configurator_camera_animation_mode_full, CameraAnimator.AnimationCamMode.FULL)
                },
                CameraAnimator.AnimationCamMode.FULL,
            )

    override fun onResume() = Unit

    override fun finish() {
        currentActivity?.finish()
    }

    /**
     * Opens the store listing for this app's package name. The Boolean from openUrl is dropped, so
     * a device with no handler for that scheme simply shows nothing.
     */
    override fun openStore() {
        openUrl("market://details?id=" + appContext.packageName)
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because, without a registered activity, the intent is
     * started from the application context, and Android refuses that without the flag. The method
     * returns false only when no activity can handle the URL; any other exception reaches the
     * caller.
     */
    override fun openUrl(url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            (currentActivity ?: appContext).startActivity(intent)
            true
        } catch (exception: ActivityNotFoundException) {
            false
        }
    }

    override fun hasFeature(name: String): Boolean {
        TODO("not implemented")
    }

    override fun resolveOption(preference: ConfiguratorSettingsContract.ConfiguratorEffectType): Color2 {
        TODO("not implemented")
    }

    /**
     * Always throws; loading through these settings is not supported before the configurator has
     * been started.
     */
    override fun refresh() {
        throw IllegalStateException("Cannot load something in the Nordvale configurator without starting it first")
    }

    final override fun getFloorAxisPosition(): Model3D.AxisPosition
        = axisPositionForResource(R.integer.inn_furniture_position_y_value)

    override fun showWarnings(warnings: List<String>) = Unit

    override fun getPartsSettings(): ToolbarConfig
        = TODO("not implemented")

    override fun getPoiSettings(): ToolbarConfig
        = TODO("not implemented")

    override fun createExportFile(
        pixmap: TextureData.Pixels,
        folder: String,
        fileName: String,
    ): File {
        TODO("not implemented")
    }

    override fun exportFile(
        pixmap: TextureData.Pixels,
        file: File,
        fileName: String,
        flag: Boolean,
    ): File = TODO("not implemented")

    override fun saveFile(
        file: File,
        flag: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    override fun setToast(
        message: String,
        flag: Boolean,
    ) {
        TODO("not implemented")
    }

    final override fun getWallAxisPosition(): Model3D.AxisPosition
        = axisPositionForResource(R.integer.inn_furniture_position_z_value)

    override fun getCatalogRepository(): ProjectFormType
        = ProjectFormType.MAIL

    override fun handle(error: ErrorReport.ReportState) = Unit

    /** Both the build's flag and the user's choice (terms-of-use switch) must allow analytics. */
    override val isAnalyticsEnabled: Boolean
        get() = appContext.resources.getBoolean(R.bool.is_analytics_enabled) &&
            AppParameters.getCachedBoolean(appContext, "ANALYTICS_STATE")

    override fun getApiMode(): ApiMode
        = ApiMode.TALREREL

    override fun applyTheme(dialogType: DialogManager.DialogType) {
        TODO("not implemented")
    }

    /**
     * Returns the single RepositoryProvider held in settings, so every call on one instance gets
     * the same provider.
     */
    override fun getCurrentCatalog(): Provider2
        = settings

    override fun setHiddenPanels(vararg toHide: ConfiguratorSettingsContract.ConfiguratorPanel) {
        TODO("not implemented")
    }

    override fun notifyEvent(
        dialogType: DialogManager.DialogType,
        callback: Callback,
    ) {
        TODO("not implemented")
    }

    val settings: RepositoryProvider =
        RepositoryProvider()

    /**
     * isConnected returns this fixed value, so it always reports true.
     */
    val enabled: Boolean = true

    override val isConnected: Boolean get() = enabled

    /**
     * True whenever the cached available modes include AR.
     */
    final override val isTestingMode: Boolean get() =
        AppParameters.availableModes(appContext).contains(Mode3d.AR)

    override fun isEnabled(preference: ConfiguratorSettingsContract.ConfiguratorFeature): Boolean {
        TODO("not implemented")
    }

    /**
     * Logs only when message is true. The throwable is passed to Log.e so its stack trace is
     * printed too. When message is false the error is dropped.
     */
    override fun reportError(
        error: Throwable,
        message: Boolean,
    ) {
        if (message) Log.e("NordvaleError", error.localizedMessage, error)
    }

    /**
     * Shared by all instances, since AppComponents builds a new ConfiguratorSettings on every
     * read. The lint warning about static Context fields is suppressed, and setActivity overwrites
     * any earlier activity.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        var currentActivity: AppCompatActivity? = null

        @JvmStatic
        fun setActivity(activity: AppCompatActivity) {
            currentActivity = activity
        }
    }
}
