/*
 * Supplies the shared model with Android-backed settings and text. Per-catalog price coefficient,
 * currency and price-display choices come from flags and values stored in AppParameters, which
 * override the catalog's own values when present. Fixed strings are resolved either as literals or
 * through Android resources. Project sorting, measurement system, references mode and price format
 * are read from stored integers or resource values, and each has a fallback.
 */
package app2

import android.content.Context
import androidx.annotation.StringRes
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.application.ModelApp
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.prices.PriceDisplayFormat
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.permission.DisplayUtils
import app.settings.AppParameters
import app.settings.NullableFloatLoader
import app.settings.SortingDefaults
import app.strings.StringResolverHolder
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

open class AndroidModelApp(val context: Context) : ModelApp {
  /**
   * Uses the installed StringResolverHolder resolver when there is one and it returns a value;
   * otherwise it falls back to the context's own string resource.
   */
  fun @receiver:StringRes Int.asString(): String =
    StringResolverHolder.resolver?.resolve(context, this) ?: context.getString(this)

  override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal {
    val key = AppParameters.buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
    // A coefficient stored in the preferences overrides the catalog's one.
    val coefficient: Float? = try {
      // The cache is checked first. A value loaded from preferences is cached only when it is
      // non-null, so a catalog with no stored coefficient reruns the loader on every call.
      AppParameters.optionalFloatCache[key]
        ?: NullableFloatLoader(key, context)()?.also { AppParameters.optionalFloatCache.put(key, it) }
    } catch (e: ExecutionException) {
      // A failed load surfaces as IllegalArgumentException, with the ExecutionException kept as
      // its cause.
      throw IllegalArgumentException("Error during optional float retrieving", e)
    }
    return if (coefficient != null) {
      // BigDecimal(String) keeps the float's shortest decimal form, so 1.1f becomes 1.1.
      BigDecimal(coefficient.toString())
    } else {
      catalog.priceCoefficient()
    }
  }

  /**
   * Keys not listed here throw instead of returning a default. NEWLINE yields an HTML break, so
   * callers are expected to render the result as HTML.
   */
  override fun text(stringType: Strings): String = when (stringType) {
    // Returns an empty string when no login is stored.
    Strings.CREDENTIALS_CURRENT_MAIL -> AppParameters.getLogin() ?: ""
    Strings.NEWLINE -> "<br/>"
    Strings.BULLET_SYMBOL -> R.string.inn_bullet_symbol.asString()
    Strings.ELLIPSIZE_SYMBOL -> R.string.inn_ellipsize_symbol.asString()
    Strings.FURNITURE_DIMENSION_UNIT_CM -> "cm"
    Strings.FURNITURE_DIMENSION_UNIT_M -> "m"
    Strings.FURNITURE_DIMENSION_UNIT_INCH -> "in"
    Strings.FURNITURE_DIMENSION_UNIT_FEET -> "ft"
    Strings.FURNITURE_VOLUME_UNIT -> "L"
    Strings.SCREENSHOTATOR_EMPTY_I3DB -> ""
    Strings.SCREENSHOTATOR_EMPTY_G3DJ -> ""
    else -> throw IllegalArgumentException("$stringType not supported yet by the SDK")
  }

  override fun correctedCurrency(catalog: Catalog): String {
    val key = AppParameters.getDefaultCurrencyKey(catalog)
    // A true cached flag under the catalog's currency key selects the app-wide default currency
    // over the catalog's own currency.
    return if (AppParameters.getCachedBoolean(context, key)) {
      AppParameters.defaultCurrency
    } else {
      catalog.safeCurrency()
    }
  }

  override fun correctedPriceDisplay(catalog: Catalog): Boolean {
    val key = AppParameters.getPriceDisplayKey(catalog)
    return AppParameters.getCachedBoolean(context, key)
  }

  /**
   * Writes to the same key that correctedPriceDisplay reads, so the new value is returned by later
   * reads.
   */
  override fun setPriceDisplay(catalog: Catalog, value: Boolean) {
    val key = AppParameters.getPriceDisplayKey(catalog)
    AppParameters.setBooleanParameter(context, key, value)
  }

  override fun formatText(formatType: FormatType, toFormat: String): String =
    with(StringBuilder(toFormat.length + 8)) {
      when (formatType) {
        FormatType.BOLD, FormatType.BOLD_EMAIL -> append("<b>").append(toFormat).append("</b>")
        FormatType.ITALIC, FormatType.ITALIC_EMAIL -> append("<i>").append(toFormat).append("</i>")
        else -> throw IllegalArgumentException("Format type not handled : $formatType")
      }
      toString()
    }

  override fun measurementSystemOverride(): MeasurementSystem? {
    val isMetric = context.resources.getBoolean(R.bool.inn_display_dimensions_in_meters)
    // Returning null means no override applies, and the caller's own measurement system stays in
    // effect.
    return if (isMetric) MeasurementSystem.METRIC_M else null
  }

  override fun projectSorting(): ProjectSorting {
    val sortingIndex = AppParameters.getCachedInt(context, "PROJECT_SORTING")

    // A stored index past the end falls back to the default sorting. For example, with three
    // sorting values, a stored index of 3 gives SortingDefaults.defaultSorting.
    return if (ProjectSorting.values().size <= sortingIndex)
      SortingDefaults.defaultSorting
    else
      ProjectSorting.values()[sortingIndex]
  }

  override fun referencesMode(): ReferencesMode {
    // The keys are integer resource ids, each mapped to the mode it selects. DEFAULT is passed as
    // the fallback.
    val referenceModeMap = mapOf(
      R.integer.inn_references_mode_default to ReferencesMode.DEFAULT,
      R.integer.inn_references_mode_stressless to ReferencesMode.STRESSLESS
    )

    return DisplayUtils.getIntegerResOrDefault(
      context,
      R.integer.inn_references_mode_value,
      referenceModeMap,
      ReferencesMode.DEFAULT
    )
  }

  override fun priceDisplayFormat(): PriceDisplayFormat {
    // The keys are integer resource ids for the price formats. PriceDisplayFormat.DEFAULT is
    // passed as the fallback.
    val map = mapOf(
      R.integer.inn_price_display_format_default to PriceDisplayFormat.DEFAULT,
      R.integer.inn_price_display_format_without_ecotax to PriceDisplayFormat.WITHOUT_ECOTAX
    )
    return DisplayUtils.getIntegerResOrDefault(
      context,
      R.integer.inn_price_display_format_value,
      map,
      PriceDisplayFormat.DEFAULT
    )
  }
}
