package app.ui.click2

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Hides the placeholder 500 ms after a resource arrives; a failed load changes nothing.
 */
class DefaultBackgroundListener(private val fragment: HomeFragmentViews) : RequestListener<Drawable> {
  override fun onResourceReady(
    resource: Drawable,
    model: Any,
    target: Target<Drawable>?,
    dataSource: DataSource,
    isFirstResource: Boolean,
  ): Boolean {
    // Throws ClassCastException if the resource is not a Drawable.
    resource as Drawable
    val view = fragment.defaultBackground
    // Hide the placeholder shortly after the real image is ready
    view.postDelayed({ view.visibility = View.GONE }, 500)

    return false
  }

  override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean = false
}
