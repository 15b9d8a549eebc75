/*
 * Removes the fragment tagged PartChooserFragmentTag through the AR screen's slide transaction,
 * committed synchronously with commitNow. Does nothing when no such fragment exists.
 */
package app.visualization.ar

import androidx.fragment.app.FragmentManager

internal object RemovePartChooserAction : (ArScreen, FragmentManager) -> Unit {
  override fun invoke(arScreen: ArScreen, fragmentManager: FragmentManager) {
    val fragment = fragmentManager.findFragmentByTag("PartChooserFragmentTag")
    if (fragment != null) {
      arScreen
          .slideTransaction(fragmentManager, false)
          .remove(fragment)
          .commitNow()
    }
  }
}
