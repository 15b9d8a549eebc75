/*
 * A function object applied to a dimensions view holder that collapses or expands its depth input,
 * by the flag fixed at construction.
 */
package app.catalog

import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricDimensionsFragment
import catalog.ItemSelectionHandler.SelectionState.Dimension2 as Axis

class ParametricDimensionsToggle(private val collapsed: Boolean, private val animationListener: AnimationMode) :
    (CatalogParametricDimensionsFragment.DimensionsViewHolder) -> Unit {
    override fun invoke(holder: CatalogParametricDimensionsFragment.DimensionsViewHolder) {
        // Only the depth entry is touched; a holder with no depth input is left unchanged.
        holder.inputs[Axis.DEPTH]?.let { depth ->
            depth.layout.isEnabled = !collapsed
            // With collapsed true the field is disabled and its root runs COLLAPSE_HEIGHT; with
            // false it is enabled and runs EXPAND_HEIGHT, timed by the given listener.
            ViewAnimator.create(depth.root, if (collapsed) Transition2.COLLAPSE_HEIGHT else Transition2.EXPAND_HEIGHT)
                .apply { setTiming(animationListener) }
                .start()
        }
    }
}
