/*
 * Marks the fragment's viewInitializationPending pair as set and stores the given bundle, which
 * may be null, as its second value.
 */
package app.visualization.ar

import android.os.Bundle
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

internal class SetDialogBundleAction(private val fragment: VisualizationMainFragment, private val bundle: Bundle?) : () -> Unit {
  override fun invoke() {
    fragment.viewInitializationPending.first = true
    fragment.viewInitializationPending.second = bundle
  }
}
