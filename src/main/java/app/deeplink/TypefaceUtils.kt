package app.deeplink

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RawRes
import app2.FileCache
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import org.apache.commons.io.FileUtils
import app.settings.AppParameters

object TypefaceUtils {

  /*
   * Memory capacity coefficient.
   * On devices with low memory a lower coefficient is used.
   */
  val memoryScale: Float = run {
    // Max heap in MiB. For example, a 20 MiB heap gives 0.8 and a 256 MiB heap gives 1.0.
    val memoryClass = (Runtime.getRuntime().maxMemory() / (1024 * 1024)).toInt()
    if (memoryClass <= 16) {
      0.6f
    } else if (memoryClass <= 24) {
      0.8f
    } else {
      1.0f
    }
  }

  /**
   * Plain HashMap with no locking, so it must only be used from one thread.
   */
  val typefaceCache = HashMap<String, Typeface>()

  // region File Helpers
  /**
   * Copy asset file to cache directory
   *
   * @param context The current context
   * @param asset The name of the asset file
   * @return The new cache file
   */
  fun copyAssetToFile(context: Context, asset: String): File? {
    val cacheDir = File(FileCache.getFilesDirectory(context), "assets")
    // Returns null when the directory cannot be created.
    if (!cacheDir.exists() && !cacheDir.mkdirs()) {
      return null
    }
    val file = File(cacheDir, asset)
    try {
      // Overwrites any earlier copy. Failures to open or copy return null.
      FileUtils.copyInputStreamToFile(context.assets.open(asset), file)
    } catch (e: IOException) {
      return null
    }
    return if (file.exists()) file else null
  }

  // endregion
  // region Color
  /** Get color compat */
  @SuppressLint("NewApi")
  @ColorInt
  fun Context.getColorCompat(@ColorRes colorId: Int): Int =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getColor(colorId) else resources.getColor(colorId)

  /** [getColorCompat] in the form most callers write it. */
  @JvmName("colorCompatOf")
  @ColorInt
  fun getColorCompat(context: Context, @ColorRes colorId: Int): Int = context.getColorCompat(colorId)

  /** [getTypefaceFromAttrs] in the form its views call it. */
  @JvmName("typefaceFromAttrsOf")
  fun getTypefaceFromAttrs(context: Context, attrs: AttributeSet?, defaultName: String?): Typeface? =
      context.getTypefaceFromAttrs(attrs, defaultName)

  /** [getTypeface] in the form its callers write it. */
  @JvmName("typefaceOf")
  fun getTypeface(context: Context, typefacePathName: String?): Typeface? = context.getTypeface(typefacePathName)

  // endregion
  // region Typeface
  /**
   * Load the typeface named by the font attribute of [attrs], falling back to [defaultName].
   *
   * @param attrs Attributes of the view
   * @param defaultName The default name of the typeface
   * @return The derived [Typeface]
   */
  fun Context.getTypefaceFromAttrs(attrs: AttributeSet?, defaultName: String?): Typeface? {
    var name = defaultName
    attrs?.let {
      val typedArray = obtainStyledAttributes(it, R.styleable.View)
      // A missing attribute value keeps defaultName.
      name = typedArray.getString(2) ?: name
      typedArray.recycle()
    }
    return getTypeface(name)
  }

  /**
   * Load typeface as asset from path/name in assets/fonts/path/name<br></br>
   * Loaded typface is cached so that a single instance per path/name exists.
   *
   * @param context Context
   * @param typefacePathName Path/name of the typeface in assets/fonts
   * @return Loaded [Typeface]
   */
  fun Context.getTypeface(typefacePathName: String?): Typeface? {
    // A null or empty name yields null instead of loading anything.
    return if (typefacePathName.isNullOrEmpty()) {
      null
    } else {
      var typeface = typefaceCache[typefacePathName]
      if (typeface == null) {
        // createFromAsset throws when the font file is missing, so nothing is cached in that case.
        typeface = Typeface.createFromAsset(assets, "fonts/$typefacePathName")
        typefaceCache[typefacePathName] = typeface
      }
      typeface
    }
  }

  /**
   * Set the text of a TextView from a raw resource
   *
   * @param textView Target text view
   * @param resource Text resource id
   */
  fun setTextFromRawResource(textView: TextView, @RawRes resource: Int) {
    // Cleared first, so a zero resource id leaves the view empty.
    textView.text = ""
    if (resource != 0) {
      textView.resources.openRawResource(resource).use { inputStream ->
        val text = inputStream.reader().readText()
        // Text is read on the calling thread. Only the assignment is posted to the view.
        textView.post { textView.text = text }
      }
    }
  }

  // endregion
  // region Price
  /**
   * Save price coefficient preference
   *
   * @param context Context
   * @param catalog Catalog owner of coefficients
   * @param coefficient Coefficient to save
   */
  fun saveCatalogPriceCoefficient(
      context: Context,
      catalog: Catalog,
      coefficient: BigDecimal?
  ) {
    val prefName = AppParameters.buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
    // Stored as a Float, so precision beyond float is lost. A null coefficient removes the key.
    val coeffF = coefficient?.toFloat()
    AppParameters.getFloatParameter(context, prefName)
    AppParameters.preferences
        .edit()
        .apply {
          if (coeffF != null) {
            putFloat(prefName, coeffF)
          } else {
            remove(prefName)
          }
        }
        .commit()
    // The cached value is dropped after the commit, so later reads see the new value.
    AppParameters.optionalFloatCache.remove(prefName)
  }
}
