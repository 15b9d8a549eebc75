/*
 * Callable action that shows or hides the container's buttons through
 * ButtonLayoutAnimator.showButtons, then runs each supplied ButtonAction in the order given.
 */
package app.configurator.menu2

import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer

class ButtonsAction(
  private val owner: ButtonLayoutAnimator,
  private val container: TalrerelButtonContainer,
  private val visible: Boolean,
  private vararg val items: ButtonLayoutAnimator.ButtonAction
) : Function0<Unit> {

  override fun invoke() {
    ButtonLayoutAnimator.showButtons(owner, container, visible)
    for (item in items) {
      item.run()
    }
  }
}
