/*
 * Binds the home fragment's views: the photo pager and its arrows, the panel buttons, a details
 * popup, the placeholder background and the search button. onCreate sets the pager orientation and
 * places the arrow icons for vertical, landscape or portrait layouts. It then attaches
 * sliderArrows to the pager and passes the same bundle to each child holder, and onDestroy
 * reverses these steps. The lateinit views must not be read before onCreate.
 */
package app.ui.click2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.deeplink.AnimationMode
import app.deeplink.GlideUtils
import app.deeplink.TypefaceUtils
import app.gallery.PageArrowsController
import app.util.ScaleType
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import popup.PopupArrows
import popup.PopupDetails
import ui.widgets.ResourceAwareViewHolder

class HomeFragmentViews(
  root: View,
  val vertical: Boolean,
  parent: Fragment,
) : ResourceAwareViewHolder(root) {
  val buttons: HomeButtons by lazy { HomeButtons(root) }

  val fragmentPopup: PopupDetails by lazy {
    PopupDetails(
      findView(R.id.fragment_home_details_container),
      "HomeFragmentPopup",
      parent,
    )
  }

  @IdRes
  private val nextIconId: Int = R.id.fragment_home_next_icon
  @IdRes
  private val previousIconId: Int = R.id.fragment_home_previous_icon

  override fun onCreate(bundle: Bundle?) {
    // When the flag is false, pager.enabled is cleared and any arrows already attached are hidden;
    // the safe call skips this when none are attached.
    val arrowsHidden = !resources.getBoolean(R.bool.enable_home_page_arrows)
    pager.pager.orientation = if (vertical) ViewPager2.ORIENTATION_VERTICAL else ViewPager2.ORIENTATION_HORIZONTAL
    if (arrowsHidden) {
      pager.enabled = false
      pager.arrows?.hideIcons(AnimationMode.ANIMATE)
    }

    val next = findView<TalrerelImageView>(nextIconId)
    val previous = findView<TalrerelImageView>(previousIconId)
    if (vertical) {
      // Vertical paging only keeps a single "next" arrow at the bottom
      (next.layoutParams as RelativeLayout.LayoutParams).also { rl ->
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL)
      }
      // Removing the previous icon here means only the next icon remains in the layout when
      // sliderArrows is built below.
      next.setImageResource(R.drawable.ic_arrow_bottom_light)
      (previous.parent as ViewGroup).removeView(previous)
    } else {
      next.setImageResource(R.drawable.ic_arrow_right)
      previous.setImageResource(R.drawable.ic_arrow_left)
      // Landscape centers the arrows vertically on the start and end edges; portrait puts them in
      // the two bottom corners.
      if (landscape) {
        (next.layoutParams as RelativeLayout.LayoutParams).also { rl ->
          rl.addRule(RelativeLayout.ALIGN_PARENT_END)
          rl.addRule(RelativeLayout.CENTER_VERTICAL)
        }
        (previous.layoutParams as RelativeLayout.LayoutParams).also { rl ->
          rl.addRule(RelativeLayout.ALIGN_PARENT_START)
          rl.addRule(RelativeLayout.CENTER_VERTICAL)
        }
      } else {
        (next.layoutParams as RelativeLayout.LayoutParams).also { rl ->
          rl.addRule(RelativeLayout.ALIGN_PARENT_END)
          rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        (previous.layoutParams as RelativeLayout.LayoutParams).also { rl ->
          rl.addRule(RelativeLayout.ALIGN_PARENT_START)
          rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
      }
    }

    // First access builds sliderArrows after the icon layout above is final, and it must exist
    // before setArrows hands it to the pager.
    sliderArrows.onCreate(bundle)
    pager.setArrows(sliderArrows)

    // DefaultBackgroundListener hides this placeholder after an image loads.
    defaultBackground = findView(R.id.fragment_home_default_background)

    buttons.onCreate(bundle)
    fragmentPopup.onCreate(bundle)

    searchButton = findView(R.id.fragment_home_search_button)
    searchButtonContainer = findView(R.id.fragment_home_search_button_container)
  }

  /**
   * Undoes onCreate: drops the page callback, detaches the arrows from the pager before
   * destroying them, then tears down the children.
   */
  override fun onDestroy() {
    // Nothing in this class assigns the callback, so it stays null unless a caller set it.
    pageChangeCallback?.let {
      pager.pager.unregisterOnPageChangeCallback(it)
    }
    pager.setArrows(null)
    sliderArrows.onDestroy()
    buttons.onDestroy()
    fragmentPopup.onDestroy()
  }

  val sliderArrows: PopupArrows by lazy {
    PopupArrows("HomeFragmentSliderArrows", root, nextIconId, previousIconId)
  }

  val pager = PageArrowsController(root, R.id.fragment_home_photopager)

  var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
  /**
   * These are assigned in onCreate, and reading any of them earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var searchButton: View
  lateinit var searchButtonContainer: View
  lateinit var defaultBackground: TalrerelImageView

  companion object {
    /**
     * Computed once and shared by all instances; Glide throws if sizeMultiplier falls outside 0 to
     * 1.
     */
    val glideOptions = GlideUtils.getRequestOptions(ScaleType.CENTER_CROP).sizeMultiplier(TypefaceUtils.memoryScale)
  }
}
