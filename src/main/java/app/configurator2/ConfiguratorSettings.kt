/*
 * Declares the settings and host services the configurator depends on: feature flags, numeric
 * parameters, colours, camera and display options, plus calls for dialogs, toasts, errors, file
 * export and store or web navigation. The nested enums are the keys: ConfiguratorFeature goes to
 * isEnabled, ConfiguratorNumberParameter to computePrice, ConfiguratorEffectType to resolveOption,
 * and ConfiguratorPanel to setHiddenPanels. The only default method, cameraTarget, combines three
 * computePrice results with getShadeSelector into a starting camera pose, so implementers supply
 * just the abstract members.
 */
package app.configurator2

import app.configuration.DialogManager
import app.manipulation.ToolbarConfig
import graphics.Color2
import texture.TextureData
import app.configuration.creation.DataRequirement as RequirementLevel
import app.functional.Callback as Event
import app.locator.Provider2
import app.project.callbacks.ProjectFormType
import app.rating.PromptType
import app.configurator.ScreenshotNamer as Recap
import app.engine.EngineManager
import app.geometry.Rect2
import app.camera.CameraPoseData
import app.math.vector.Vector22
import app.math.vector.Vector32
import coroutines.SnapshotConfig
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.CameraAnimator
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import diagnostics2.ReportHandler
import java.io.File
import java.math.BigDecimal
import io.reactivex.rxjava3.core.Scheduler

/**
 * Set of configuration options for the configurator.
 */
interface ConfiguratorSettings : ReportHandler {
    fun reset()

    fun refresh()

    /**
     * Chooses a theme by DialogManager.DialogType, the same key that notifyEvent takes.
     */
    fun applyTheme(dialogType: DialogManager.DialogType)

    /**
     * Takes any number of panels, including none.
     */
    fun setHiddenPanels(vararg panels: ConfiguratorPanel)

    /**
     * Receives all warnings as one list rather than one call per warning.
     */
    fun showWarnings(warnings: List<String>)

    /**
     * Three separate Rect2 targets: general, modular and accessory.
     */
    fun setDefaultCameraTargets(target: Rect2, modularTarget: Rect2, accessoryTarget: Rect2)

    /**
     * isError tells whether the message reports an error.
     */
    fun setToast(message: String, isError: Boolean)

    /**
     * isFatal lets a caller flag the error as fatal.
     */
    fun reportError(
        error: Throwable,
        isFatal: Boolean
    )

    /**
     * Takes the image pixels with a base name and an extension given separately, and returns a
     * File.
     */
    fun createExportFile(
        pixels: TextureData.Pixels,
        baseFilename: String,
        extension: String
    ): File

    fun saveFile(file: File, withRoot: Boolean)

    /**
     * Unlike createExportFile, it receives both a target File and a fileName, plus an
     * updateDatabase flag.
     */
    fun exportFile(
        pixels: TextureData.Pixels,
        file: File,
        fileName: String,
        updateDatabase: Boolean
    ): File

    fun onResume()

    /** Closes the configurator's screen. */
    fun finish()

    /** Opens the app's page in the store. */
    fun openStore()

    /** Opens a web page; false when nothing on the device can show it. */
    fun openUrl(url: String): Boolean

    /**
     * Looks a feature up by string name, whereas isEnabled takes a ConfiguratorFeature constant.
     */
    fun hasFeature(name: String): Boolean

    fun isEnabled(feature: ConfiguratorFeature): Boolean

    fun getDisplayModeFallback(): DimensionDisplayMode

    /**
     * Maps each ConfiguratorEffectType to a Color2.
     */
    fun resolveOption(option: ConfiguratorEffectType): Color2

    fun wrapError(pException: Throwable): Throwable

    /**
     * Returns a BigDecimal for any ConfiguratorNumberParameter. cameraTarget turns three of these
     * into floats, so values used there lose precision beyond what a float holds.
     */
    fun computePrice(parameter: ConfiguratorNumberParameter): BigDecimal

    fun getApiMode(): ApiMode

    fun getSceneMode(): EngineManager.Quality

    fun getMode3d(): Mode3d

    fun getDimensionDisplayMode(): DimensionDisplayMode

    fun getSnapshotConfig(): SnapshotConfig

    /**
     * isDebugMode, isTestingMode, isConnected and isFullscreen are vals, so an implementation may
     * compute them on each read.
     */
    val isDebugMode: Boolean

    /** Analytics may be sent: allowed by the build and accepted by the user. */
    val isAnalyticsEnabled: Boolean

    val isTestingMode: Boolean

    /**
     * Nullable: callers must handle a missing PromptType.
     */
    val secondaryStore: PromptType?

    val isConnected: Boolean

    /**
     * Pairs an Event, which is the imported Callback type, with the dialog type it concerns.
     */
    fun notifyEvent(
        dialogType: DialogManager.DialogType,
        event: Event
    )

    fun getMaxFurnitureCount(): Int

    fun getPixelSize(): Int

    /**
     * The return type is DataRequirement, imported as RequirementLevel.
     */
    fun getProjectSettings(): RequirementLevel

    fun getCurrentCatalog(): Provider2

    val isFullscreen: Boolean

    /**
     * The return type is ScreenshotNamer.RecapLayout, through the Recap import alias.
     */
    fun getAccessSource(): Recap.RecapLayout

    fun getItemStyle(): Vector22

    /**
     * Supplies the fourth CameraPoseData argument in cameraTarget, so changing it also changes the
     * starting camera pose.
     */
    fun getShadeSelector(): Vector32

    /**
     * The camera pose the configurator starts from: the initial horizontal and vertical view
     * angles and distance factor, around the furniture offset.
     */
    fun cameraTarget(): CameraPoseData =
        CameraPoseData(
            computePrice(ConfiguratorNumberParameter.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL).toFloat(),
            computePrice(ConfiguratorNumberParameter.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL).toFloat(),
            computePrice(ConfiguratorNumberParameter.CAMERA_INITIAL_POSITION_FACTOR).toFloat(),
            getShadeSelector(),
        )

    fun getDimensionColor(): Vector32

    /**
     * Returns an RxJava Scheduler on which callers can run work.
     */
    fun getGlobalConfig(): Scheduler

    /**
     * Separate ToolbarConfig objects for parts and for POIs.
     */
    fun getPartsSettings(): ToolbarConfig

    fun getPoiSettings(): ToolbarConfig

    /**
     * One of three AxisPosition getters: wall, floor, and one without a qualifier.
     */
    fun getWallAxisPosition(): Model3D.AxisPosition

    fun getFloorAxisPosition(): Model3D.AxisPosition

    fun getAxisPosition(): Model3D.AxisPosition

    fun getScale(): Float

    fun getZoom(): Float

    fun getFieldOfView(): Float

    fun getTrackballSensibility(): TrackballManipulator.Sensibility

    fun getMarkerCenter(): Model3D.MarkerCenter

    fun getCameraAnimMode(): CameraAnimator.AnimationCamMode

    fun getCatalogRepository(): ProjectFormType

    /**
     * Boolean switches, each answered by isEnabled.
     */
    enum class ConfiguratorFeature {
        APPLY_EVERYWHERE_SHADE_TOGGLE_DEFAULT_STATE,
        ARE_ACCESSORY_SECTIONS_ENABLED,
        ARE_DATASHEET_WEB_LINKS_ENABLED,
        ARE_PRICES_ENABLED,
        ARE_PROJECTS_ENABLED,
        CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT,
        DISABLE_POI_MOBILITY,
        DISPLAY_ACCESSORIES_IN_RECAP,
        DISPLAY_ACCESSORIES_BEFORE_SHADES_IN_RECAP,
        DISPLAY_ACCESSORY_CATEGORIES_IN_CHOOSERS,
        DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN,
        DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN,
        DISPLAY_NON_CONFIGURABLE_ACCESSORIES_IN_RECAP,
        DISPLAY_NON_CONFIGURABLE_SHADES_IN_RECAP,
        DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS,
        DISPLAY_SHADE_FAMILY_IN_CHOOSERS,
        DISPLAY_SHADE_REF_IN_CHOOSERS,
        ENABLE_ACCESSORY_CHANGE_ON_MULTISELECTION,
        ENABLE_APPLY_EVERYWHERE_SHADE_TOGGLE,
        ENABLE_ALIGNMENT_FROM_BEHIND,
        ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
        ENABLE_AUTO_HELP_IN_AR,
        ENABLE_AUTOMATIC_TESTS,
        ENABLE_CAMERA_COLLISION,
        ENABLE_CATALOG_ACCESS_CHOOSER,
        ENABLE_CATALOG_OPENING_HINT,
        ENABLE_CACHED_JSON,
        ENABLE_CONFIGURATOR_ALBUM,
        ENABLE_CONFIGURATOR_BANNER_RECAP,
        ENABLE_CONFIGURATOR_BOTTOM_UI,
        ENABLE_CONFIGURATOR_BOOKMARKS,
        ENABLE_CONFIGURATOR_DATASHEET,
        ENABLE_CONFIGURATOR_DIMENSIONS_ORIENTATIONS,
        ENABLE_CONFIGURATOR_FURNITURE_DUPLICATE,
        ENABLE_CONFIGURATOR_FURNITURE_REPLACE,
        ENABLE_CONFIGURATOR_IN_APP_CONFIG,
        ENABLE_CONFIGURATOR_IN_APP_MODULAR_CONFIG,
        ENABLE_CONFIGURATOR_IN_APP_POI,
        ENABLE_CONFIGURATOR_IN_APP_SEPARATED_CONFIG,
        ENABLE_CONFIGURATOR_NAVIGATION,
        ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP,
        ENABLE_CONFIGURATOR_VIDEOS,
        ENABLE_DEBUG_DOWNLOAD,
        ENABLE_DIRECT_SEND,
        ENABLE_DIRECT_SEND_WITHOUT_RECAP,
        ENABLE_FLOOR_LAYOUT_GENERATION,
        ENABLE_FURNITURE_ADJUSTMENT,
        ENABLE_INTERNAL_SCREENSHOTS,
        ENABLE_INTRODUCTIVE_VIDEO,
        ENABLE_LAST_FURNITURE_DELETION,
        ENABLE_MAGNETISM,
        ENABLE_METRICS_DISPLAY,
        ENABLE_MULTI_SELECTION,
        ENABLE_NO_PRICE_WARNING,
        ENABLE_POIC_AT_STARTUP,
        ENABLE_POIC_BUTTON,
        ENABLE_PROJECT_SAVING_AUTOMATIC,
        ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT,
        ENABLE_PROJECT_SIMPLIFIED_CREATION,
        ENABLE_SCENE_SCALE,
        ENABLE_SELECTION_GRID,
        ENABLE_SHADE_CHANGE_ON_MULTISELECTION,
        ENABLE_SHADE_SPRINGBOARD,
        ENABLE_STORE_MODE,
        ENABLE_SYSTEMATIC_UPDATE_SUGGESTION,
        ENABLE_THEME_BUTTON,
        ENABLE_THEME_SEARCH,
        ENTER_CONFIG_WITH_LONG_PRESS,
        HIDE_EMPTY_CATEGORIES,
        HIDE_PARTS_TARGETS,
        HIDE_PRICE_DETAILS,
        IGNORE_NON_OVERRIDABLE_ZONE_FOR_PRICE,
        IS_A_SMARTPHONE,
        IS_CART_ENABLED,
        IS_DRACO_ENABLED,
        IS_I3DB_ENABLED,
        IS_IOS,
        LINK_SHADE_PRICE_TO_FURNITURE_OPTION,
        NEEDS_3D_TUTORIAL,
        NEEDS_VUFORIA_DATA,
        SCREENSHOT_GENERATOR_ENABLED,
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
        SORT_RECAP_ACCESSORIES_LEFT_TO_RIGHT
    }

    /**
     * Numeric settings read through computePrice; the three CAMERA_INITIAL_* entries feed
     * cameraTarget.
     */
    enum class ConfiguratorNumberParameter {
        CAMERA_FLOOR_HEIGHT,
        CAMERA_FOV_FACTOR,
        CAMERA_INITIAL_POSITION_FACTOR,
        CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL,
        CAMERA_INITIAL_VIEW_ANGLE_VERTICAL,
        CONFIGURATOR_SELECTION_MAIN_EFFECT_SCALE,
        CONFIGURATOR_SELECTION_SECONDARY_EFFECT_SCALE,
        CONFIGURATOR_TOOLBOX_ANIM_DURATION,
        DAYS_BEFORE_OUTDATED_CACHE,
        DAYS_BEFORE_REFRESH_SUGGESTION,
        DEMO_ROTATION_DELAY,
        DEMO_ROTATION_TIME_1_TURN,
        SCREENSHOTATOR_SIZE_HEIGHT,
        SCREENSHOTATOR_SIZE_WIDTH,
        SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL,
        SCREENSHOTATOR_VIEW_ANGLE_VERTICAL,
        SCREENSHOTATOR_FOV_FACTOR
    }

    /**
     * Keys for resolveOption, each mapped to a Color2.
     */
    enum class ConfiguratorEffectType {
        SELECTION_MAIN,
        SELECTION_SECONDARY,
        POIC_ADD_BACK,
        POIC_ADD_FRONT,
        POIC_MODULAR_ADD_BACK,
        POIC_MODULAR_ADD_FRONT,
        POIC_SHADE_BACK,
        POIC_SHADE_FRONT,
        POIC_CONFIG_BACK,
        POIC_CONFIG_FRONT,
        POIC_SELECT_BACK,
        POIC_SELECT_FRONT,
        POIC_MODULAR_SELECT_BACK,
        POIC_MODULAR_SELECT_FRONT,
        POINT_CLOUD
    }

    /**
     * Values for setHiddenPanels.
     */
    enum class ConfiguratorPanel {
        BOOKMARKS,
        CART,
        CATEGORY_CHILDREN,
        PART_CHOOSER_SELECTION,
        PRICE_CONFIGURABLE,
        PROJECTS,
        SETTINGS
    }
}
