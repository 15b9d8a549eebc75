/*
 * Serves typed app settings from a PreferencesWrapper, with built-in defaults for each key and one
 * LRU cache per value type in front of the reads. A cached read goes to the stored preference and
 * falls back to the default from the private getXParameter methods. Those defaults come from
 * resources, enums, fixed values or the optional fallbackParameters, and unknown keys throw
 * IllegalArgumentException. Each setter first runs that default lookup to reject unknown keys,
 * then stores the value and drops the cached entry. preferences must be assigned before any member
 * that reads or writes it is used.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue

import util.DateFormatter

import app.engine.EngineManager
import app.network.LruCache
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.manip.TrackballManipulator

import app.screenshot.modes.DimensionModeSettings
import app.screenshot.modes.OverlayModeSettings

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutionException

@SuppressLint("CommitPrefEdits")
object AppParameters {
    /**
     * Must be assigned before first use; every read, write and reset goes through it, and lateinit
     * access before that throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: PreferencesWrapper
    /**
     * Consulted only for keys the built-in defaults don't cover; while null, such keys throw
     * IllegalArgumentException.
     */
    var fallbackParameters: FallbackParameters? = null

    lateinit var defaultCurrency: String
    /**
     * Returned as the default for CONFIGURATION_MAX_COUNT, taking whatever value this holds at the
     * moment that default is looked up.
     */
    var configurationMaxCount = 0

    /**
     * Both flags default to true, so a bare call removes both stored credentials in a single edit.
     */
    fun resetConnectedUser(clearLogin: Boolean = true, clearPassword: Boolean = true) {
        val editor = preferences.edit()
        if (clearLogin) {
            editor.remove("LOGIN")
        }
        if (clearPassword) {
            editor.remove("PASSWORD")
        }
        editor.apply()
    }

    /**
     * One cache per value type, each sized 100, so the same key string is cached separately in
     * each.
     */
    val booleanCache: LruCache<String, Boolean> = LruCache<String, Boolean>(100)
    val intCache: LruCache<String, Int> = LruCache<String, Int>(100)
    val floatCache: LruCache<String, Float> = LruCache<String, Float>(100)
    val stringCache: LruCache<String, String> = LruCache<String, String>(100)
    val optionalFloatCache: LruCache<String, Float> = LruCache<String, Float>(100)

    /**
     * The default is evaluated as an argument before the preference lookup runs, so a key unknown
     * to getBooleanParameter throws IllegalArgumentException even when a value is stored under it;
     * ExecutionException from the cache is rethrown as IllegalArgumentException.
     */
    fun getCachedBoolean(context: Context, key: String): Boolean {
        try {
            return booleanCache.getOrPut(key) {
                preferences.getBoolean(key, getBooleanParameter(context, key))
            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during boolean retrieving", e)
        }
    }

    /**
     * VIEWER is always first; AR and SERVER_DEFAULT are added together only outside the screenshot
     * generator and when IS_AR_CORE_AVAILABLE is true, which defaults to false, so without a
     * stored true the list holds VIEWER alone.
     */
    fun getAvailableModes(context: Context): List<Mode3d> {
        val list = ArrayList<Mode3d>(2)
        list.add(Mode3d.VIEWER)
        if (!ModelConfiguration.isScreenshotGenerator && getCachedBoolean(context, "IS_AR_CORE_AVAILABLE")) {
            list.add(Mode3d.AR)
            list.add(Mode3d.SERVER_DEFAULT)
        }
        return list
    }

    /**
     * Same pattern as getCachedBoolean, with the default taken from getFloatParameter.
     */
    fun getCachedFloat(context: Context, key: String): Float {
        try {
            return floatCache.getOrPut(key) {
                preferences.getFloat(key, getFloatParameter(context, key))
            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during float retrieving", e)
        }
    }

    fun getCachedInt(context: Context, key: String): Int {
        try {
            return intCache.getOrPut(key) {
                preferences.getInt(key, getIntParameter(context, key))

            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during integer retrieving", e)
        }
    }

    /**
     * Login and password skip the caches and default tables; an empty stored string is returned as
     * null, the same as an absent key.
     */
    fun getLogin(): String? {
        val login = preferences.getString("LOGIN", null)
        return if (login.isNullOrEmpty()) null else login
    }

    fun getPassword(): String? {
        val password = preferences.getString("PASSWORD", null)
        return if (password.isNullOrEmpty()) null else password
    }

    /**
     * The stored or default value is asserted non-null with !!, so a null result throws
     * NullPointerException instead of being cached.
     */
    fun getCachedString(context: Context, key: String): String {
        try {
            return stringCache.getOrPut(key) {
                preferences.getString(key, getStringParameter(context, key))!!
            }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during string retrieving", e)
        }
    }

    /**
     * Every setter keeps this order: validate the key through its default lookup, write, then
     * remove the cache entry so the next cached read reloads the new value instead of returning
     * the old one.
     */
    fun setFloatParameter(context: Context, key: String, value: Float) {
        // Throws for unknown keys
        getFloatParameter(context, key)
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
        floatCache.remove(key)
    }

    fun setIntParameter(context: Context, key: String, value: Int) {
        // Throws for unknown keys
        getIntParameter(context, key)
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
        intCache.remove(key)
    }

    fun setStringParameter(context: Context, key: String, value: String) {
        // Throws for unknown keys
        getStringParameter(context, key)
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
        stringCache.remove(key)
    }

    fun setBooleanParameter(context: Context, key: String, value: Boolean) {
        // Throws for unknown keys
        getBooleanParameter(context, key)
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
        booleanCache.remove(key)
    }

    /**
     * Null deletes the stored date; otherwise it is saved as text formatted by DateFormatter.
     */
    fun setLastCacheUpdate(date: Date?) {
        val editor = preferences.edit()
        if (date == null) {
            editor.remove("LAST_CACHE_UPDATE")
        } else {
            editor.putString("LAST_CACHE_UPDATE", DateFormatter.formatDate(date))
        }
        editor.apply()
    }

    /**
     * Written without any key check or cache entry.
     */
    fun setDownloadSizeId(downloadSizeId: Long) {
        val editor = preferences.edit()
        editor.putLong("DOWNLOAD_SIZE_ID", downloadSizeId)
        editor.apply()
    }

    /**
     * These aliases forward unchanged to the cached readers and validating setters, so they share
     * the same caching and key checks.
     */
    fun getBoolean(context: Context, key: String): Boolean = getCachedBoolean(context, key)

    fun readBoolean(context: Context, key: String): Boolean = getCachedBoolean(context, key)

    fun readString(context: Context, key: String): String = getCachedString(context, key)

    fun getInt(context: Context, key: String): Int = getCachedInt(context, key)

    fun cacheInt(context: Context, key: String): Int = getCachedInt(context, key)

    fun getFloat(context: Context, key: String): Float = getCachedFloat(context, key)

    fun cacheFloat(context: Context, key: String): Float = getCachedFloat(context, key)

    fun setInt(context: Context, key: String, value: Int) = setIntParameter(context, key, value)

    fun setFloat(context: Context, key: String, value: Float) = setFloatParameter(context, key, value)

    fun setString(context: Context, key: String, value: String) = setStringParameter(context, key, value)

    fun availableModes(context: Context): List<Mode3d> = getAvailableModes(context)

    fun getString(context: Context, key: String): String = getCachedString(context, key)

    /**
     * clearPassword keeps its default of true, so this always removes the password and removes the
     * login only when asked.
     */
    fun reset(clearLogin: Boolean) = resetConnectedUser(clearLogin)

    /** The screen, visualization mode and filter helpers kept with the default values. */
    val helpers get() = parameters.AppParameters.AppParameterHelpers

    fun setFloatValue(context: Context, value: Double, key: String) = helpers.setFloatValue(context, value, key)

    fun getDouble(context: Context, key: String) = helpers.getDouble(context, key)

    fun setStoreMode(context: Context, state: Boolean) = helpers.setStoreMode(context, state)

    fun isScreenEnabled(context: Context, screenId: String) = helpers.isScreenEnabled(context, screenId)


    /*
    READER
     */
    fun getFloatParameter(context: Context, key: String): Float {
        // Prefix keys are tested before exact ones, so any catalog-suffixed coefficient key, for
        // example CATALOG_PRICE_COEFFICIENT7, defaults to 1.0.
        return when {
            key.startsWith("CATALOG_PRICE_COEFFICIENT") -> 1.0f
            else -> when (key) {
                "LUMINOSITY_VALUE" -> {
                    val value = TypedValue()
                    // The three visual defaults come from fraction resources; the third argument
                    // resolves references before value.float is read.
                    context.resources.getValue(R.fraction.inn_luminosity_default_value, value, true)
                    value.float
                }
                "CONTRAST_VALUE" -> {
                    val value = TypedValue()
                    context.resources.getValue(R.fraction.inn_contrast_default_value, value, true)
                    value.float
                }
                "SATURATION_VALUE" -> {
                    val value = TypedValue()
                    context.resources.getValue(R.fraction.inn_saturation_default_value, value, true)
                    value.float
                }
                else -> {
                    // Keys no branch above matches go to fallbackParameters; a null fallback
                    // throws IllegalArgumentException.
                    fallbackParameters?.getFloat(context, key)
                        ?: throw IllegalArgumentException("Invalid app parameter key")
                }
            }
        }
    }

    /**
     * Default source and key check for int settings; several defaults are enum ordinals, so values
     * stored under those keys are indexes into their enums, for example RENDERER_QUALITY defaults
     * to Quality.HIGH.ordinal.
     */
    private fun getIntParameter(context: Context, key: String): Int {
        return when (key) {
            "RENDERER_QUALITY" -> EngineManager.Quality.HIGH.ordinal
            "CAMERA_QUALITY" -> context.resources.getInteger(R.integer.inn_default_camera_quality)
            "PROJECT_SORTING" -> SortingDefaults.defaultSorting.ordinal
            "RENDERER_CAMERA_SENSIBILITY" -> TrackballManipulator.Sensibility.MEDIUM.ordinal
            "CONFIGURATION_MAX_COUNT" -> configurationMaxCount
            else -> fallbackParameters?.getInt(context, key)
                ?: throw IllegalArgumentException("Invalid app parameter key")
        }
    }

    /**
     * Exact keys are matched before prefixes; keys made by buildCatalogKey reach the prefix
     * branch, so CATALOG_PRICE_DISPLAY42 defaults to true and CATALOG_DEFAULT_CURRENCY42 to false.
     */
    private fun getBooleanParameter(context: Context, key: String): Boolean {
        return when (key) {
            "IS_AR_CORE_AVAILABLE" -> false
            "FULL_DOWNLOAD" -> false
            else -> {
                when {
                    key.startsWith("CATALOG_DEFAULT_CURRENCY") -> false
                    key.startsWith("CATALOG_PRICE_DISPLAY") -> true
                    else ->
                        fallbackParameters?.getBoolean(context, key)
                            ?: throw IllegalArgumentException("Invalid app parameter key")
                }
            }
        }
    }

    /**
     * Both screenshot defaults are the name of the option for the current resource id, so values
     * stored under these keys are option names.
     */
    private fun getStringParameter(context: Context, key: String): String {
        return when (key) {
            "CONFIGURATOR_SCREENSHOT_DIMENSIONS" -> DimensionModeSettings.getOptionForResId(
                context,
                DimensionModeSettings.getResId()
            ).name
            "CONFIGURATOR_SCREENSHOT_OVERLAY" -> OverlayModeSettings.getOptionForResId(
                context,
                OverlayModeSettings.getResId()
            ).name
            else ->
                fallbackParameters?.getString(context, key)
                    ?: throw IllegalArgumentException("Invalid app parameter key")
        }
    }


    /**
     * Skips both cache and preferences and returns only the built-in default, throwing for unknown
     * keys.
     */
    fun readFloat(context: Context, key: String): Float = getFloatParameter(context, key)

    fun getDefaultCurrencyKey(catalog: Catalog): String {
        return buildCatalogKey(catalog, "CATALOG_DEFAULT_CURRENCY")
    }

    fun getPriceDisplayKey(catalog: Catalog): String {
        return buildCatalogKey(catalog, "CATALOG_PRICE_DISPLAY")
    }

    /**
     * Appends the catalog id, or 0 when catalog is null: a catalog with id 42 and base
     * CATALOG_PRICE_DISPLAY gives CATALOG_PRICE_DISPLAY42, so a null catalog shares the key of id
     * 0.
     */
    fun buildCatalogKey(catalog: Catalog?, basicKey: String): String {
        return StringBuilder(basicKey).append(catalog?.id ?: 0).toString()
    }
}
