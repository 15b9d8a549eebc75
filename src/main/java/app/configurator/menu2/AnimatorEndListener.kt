/*
 * Animator listener that, once the animation ends, applies the given 3D mode to the button
 * container through ButtonLayoutAnimator.applyMode and then calls the onEnd callback, in that
 * order.
 */
package app.configurator.menu2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

class AnimatorEndListener(
  private val owner: ButtonLayoutAnimator,
  private val container: TalrerelButtonContainer,
  private val mode: Mode3d,
  private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
  override fun onAnimationEnd(animation: Animator) {
    ButtonLayoutAnimator.applyMode(owner, container, mode)
    onEnd()
  }

}
