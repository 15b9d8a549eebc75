/*
 * Builds the ordered list of visible button keys on an AR screen, which HandleStepAction passes to
 * the help step loader. Group keys are gathered from the left, bottom and right layouts, each is
 * looked up in the button manager, and the visible buttons of every group found are appended in
 * turn.
 */
package app.visualization.ar

import app.configurator.menu2.ButtonLayoutAnimator
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout

internal class CollectButtonIdsAction(private val view: ArScreen) : () -> List<ButtonLayoutAnimator.ButtonKey> {
  override fun invoke(): List<ButtonLayoutAnimator.ButtonKey> {
    val buttonManager = view.buttonManager
    val container = view.buttonContainer
    val result = ArrayList<ButtonLayoutAnimator.ButtonKey>()
    val keys = ArrayList<ButtonLayoutAnimator.ButtonKey>()
    // The order of these three calls sets the order of keys in the result: left, then bottom, then
    // right.
    container.findButtonLayout(TalrerelButtonLayout.Position.LEFT).collectGroupKeys(keys)
    container.findButtonLayout(TalrerelButtonLayout.Position.BOTTOM).collectGroupKeys(keys)
    container.findButtonLayout(TalrerelButtonLayout.Position.RIGHT).collectGroupKeys(keys)
    for (key in keys) {
      // Keys with no matching group in buttonGroups are skipped without error.
      val group = buttonManager.buttonGroups[key]
      group?.let {
        val groupLayout = buttonManager
            .findLayout(container, group.groupKey)
        // Groups whose layout is not found, or whose layout sits at the TOP position, add no keys.
        if (groupLayout != null && groupLayout.position != TalrerelButtonLayout.Position.TOP) {
          for (buttonData in group.getVisibleButtons(true)) {
            result.add(buttonData.key)
          }
        }
      }
    }
    return result
  }
}
