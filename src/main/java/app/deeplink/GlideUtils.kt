/*
 * Helpers for Glide request styling by ScaleType, offline-mode visibility from boolean resources,
 * orientation locking by device class, and photo-style lookup. applyPhotoStyle and
 * getRequestOptions both treat FIT_CENTER as the special case; every other style gets a thumbnail
 * or center-crop.
 */
package app.deeplink

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import app.deeplink.TypefaceUtils.getColorCompat
import app.util.ScaleType
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category

object GlideUtils {
  fun <T> applyPhotoStyle(
      glide: RequestBuilder<T>,
      target: View,
      photoStyle: ScaleType,
      hideTargetUnderline: Boolean = false,
      @ColorRes backgroundResId: Int = R.color.background
  ): RequestBuilder<T> {
    // Every style except FIT_CENTER gets the thumbnail; FIT_CENTER paints the target background
    // unless hideTargetUnderline is true and returns the builder unchanged.
    return when (photoStyle) {
      ScaleType.CENTER_CROP -> {
        withThumbnail(glide)
      }
      ScaleType.FIT_CENTER -> {
        if (!hideTargetUnderline) {
          target.setBackgroundColor(target.context.getColorCompat(backgroundResId))
        }
        glide
      }
      else -> withThumbnail(glide)
    }
  }

  /** Returns true when offline mode is available, in non-public apps mainly. */
  fun isOfflineModeAllowed(
      resources: Resources,
      showWhenCameraNotAvailable: Boolean = false
  ): Boolean =
      if (showWhenCameraNotAvailable && !resources.getBoolean(R.bool.hide_offline_mode_in_settings)
      ) {
        // With showWhenCameraNotAvailable true and hide_offline_mode_in_settings false, the other
        // flags are not consulted.
        true
      } else {
        // Otherwise both flags must be false, so a public app never qualifies on this path.
        !resources.getBoolean(R.bool.hide_offline_mode) &&
            !resources.getBoolean(R.bool.is_public_app)
      }

  fun getRequestOptions(photoStyle: ScaleType) =
      RequestOptions().run { if (photoStyle === ScaleType.FIT_CENTER) fitCenter() else centerCrop() }

  @SuppressLint("WrongConstant")
  fun lockOrientation(activity: AppCompatActivity, bypassAndroidO: Boolean = false) {
    // Skipped only when bypassAndroidO is true on API 26.
    if (!bypassAndroidO || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {

      // Force orienation for smartphone and tablet devices
      activity.requestedOrientation =
          (if (activity.resources.getBoolean(R.bool.is_tablet)) {
            // Tablets lock to landscape, other devices to portrait, each still following the
            // sensor within that orientation.
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
          } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
          })
    }
  }

  /**
   * Return user defined [Category] photo style if exists, otherwise the default [Catalog] photo
   * style.
   */
  fun getPhotoStyle(catalog: Catalog, category: Category?) =
      category?.photoStyle() ?: catalog.categoryPhotoStyle()

  /**
   * The thumbnail is a clone of the same request at a tenth of the size, e.g. a 1000px target
   * first shows a 100px preview.
   */
  fun <T> withThumbnail(glide: RequestBuilder<T>): RequestBuilder<T> =
      glide.thumbnail(glide.clone().sizeMultiplier(0.1f))
}
