/*
 * Holds the home screen's two slide-up panels, their toggle buttons and a dim overlay, and
 * animates them through ViewAnimator. Views are looked up lazily on first access. The state field
 * tracks which panel is open: onCreate restores it from the bundle, and hideActivePanel reads it
 * to choose the panel to close, fades the dim and resets it. The show and hide methods only
 * animate and swap arrow icons, so a caller that opens a panel must set state itself.
 */
package app.ui.click2

import android.os.Bundle
import android.view.View
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import kotlin.math.max
import ui.widgets.ResourceAwareViewHolder

class HomeButtons(root: View) : ResourceAwareViewHolder(root) {
  val dim: View by lazy { findView(R.id.fragment_home_dim) }
  /**
   * Reading this resolves primaryButton first, because the parent comes from that button's view.
   */
  val buttonParent: View by lazy { primaryButton.parent as View }

  val primaryContainer: View by lazy { findView(R.id.fragment_home_primary_container) }
  val primaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_primary_button) }

  val secondaryContainer: View by lazy { findView(R.id.fragment_home_secondary_container) }
  val secondaryButton: TalrerelButton by lazy { findView(R.id.fragment_home_secondary_button) }

  enum class PanelState { DEFAULT_STATE, DISPLAY_PRIMARY, DISPLAY_SECONDARY }

  /**
   * Only onCreate and hideActivePanel write this here. The panel show and hide methods leave it
   * unchanged.
   */
  @JvmField
  var state = PanelState.DEFAULT_STATE

  override fun onCreate(bundle: Bundle?) {
    state =
      when (bundle) {
        // A null bundle means a fresh start with no panel open; otherwise the value saved under
        // HOME_FRAGMENT_NAVIGATION_STATE_TAG is cast back to PanelState.
        null -> PanelState.DEFAULT_STATE
        else -> bundle.getSerializable(HOME_FRAGMENT_NAVIGATION_STATE_TAG) as PanelState
      }
  }

  fun setDimVisible(
    visible: Boolean,
    animType: AnimationMode,
  ) = when (visible) {
    true -> ViewAnimator.create(dim, Transition2.ALPHA_IN).apply { timing = animType }.start()
    else -> ViewAnimator.create(dim, Transition2.ALPHA_OUT).apply { timing = animType }.start()
  }

  // Closes whichever panel is open; returns false when none was
  fun hideActivePanel(animType: AnimationMode): Boolean {
    when (state) {
      PanelState.DISPLAY_PRIMARY -> {
        hidePrimaryPanel(animType)
        // The dim always fades with ANIMATE whatever the caller passed; only the panel follows
        // animType.
        setDimVisible(false, AnimationMode.ANIMATE)
        state = PanelState.DEFAULT_STATE
        return true
      }
      PanelState.DISPLAY_SECONDARY -> {
        hideSecondaryPanel(animType)
        setDimVisible(false, AnimationMode.ANIMATE)
        state = PanelState.DEFAULT_STATE
        return true
      }
      else -> return false
    }
  }

  fun showPrimaryPanel(animType: AnimationMode) {
    ViewAnimator.create(primaryContainer, Transition2.FROM_SIDE_VERTICAL)
      .apply { timing = animType }
      .start()
    // The primary button sets its arrow in the third icon argument and the secondary in the first,
    // with zeros elsewhere; an open panel shows the bottom arrow and a closed one the top arrow.
    primaryButton.setIconResources(0, 0, R.drawable.ic_action_arrow_bottom)
  }

  fun hidePrimaryPanel(animType: AnimationMode) {
    ViewAnimator.create(primaryContainer, Transition2.TO_THE_BOTTOM).apply { timing = animType }.start()
    primaryButton.setIconResources(0, 0, R.drawable.ic_action_arrow_top)
  }

  fun showSecondaryPanel(animType: AnimationMode) {
    ViewAnimator.create(secondaryContainer, Transition2.FROM_SIDE_VERTICAL)
      .apply { timing = animType }
      .start()
    secondaryButton.setIconResources(R.drawable.ic_action_arrow_bottom, 0, 0)
  }

  fun hideSecondaryPanel(animType: AnimationMode) {
    ViewAnimator.create(secondaryContainer, Transition2.TO_THE_BOTTOM)
      .apply { timing = animType }
      .start()
    secondaryButton.setIconResources(R.drawable.ic_action_arrow_top, 0, 0)
  }

  /**
   * Uses current measured heights, so this is 0 before the first layout pass.
   */
  val maxButtonHeight: Int
    get() = max(primaryButton.height, secondaryButton.height)

  companion object {
    // Bundle key that onCreate reads; whoever saves the panel state must write it under this key.
    const val HOME_FRAGMENT_NAVIGATION_STATE_TAG = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
  }
}
