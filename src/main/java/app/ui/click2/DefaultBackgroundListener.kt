package app.ui.click2

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.Target

/**
 * Hides the placeholder 500 ms after a resource arrives, and callback b does nothing.
 */
class DefaultBackgroundListener(private val fragment: HomeFragmentViews) : b0.f {
  override fun a(
    resource: Any,
    model: Any,
    target: Target<*>,
    dataSource: k.a_2,
    isFirstResource: Boolean,
  ): Boolean {
    // Throws ClassCastException if the resource is not a Drawable.
    resource as Drawable
    val view = fragment.defaultBackground
    // Hide the placeholder shortly after the real image is ready
    view.postDelayed({ view.visibility = View.GONE }, 500)

    return false
  }

  override fun b(resource: Any, target: Target<*>) = Unit
}
