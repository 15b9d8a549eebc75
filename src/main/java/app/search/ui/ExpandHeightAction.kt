/*
 * A no-argument action that rebuilds a search form's fields, restores their texts, sets the grid
 * to wrap its content, then expands the grid's height and fades it in.
 */
package app.search.ui

import android.view.ViewGroup
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field

/**
 * Extending Function0<Unit> lets an instance be passed wherever a () -> Unit is expected and run
 * by calling it.
 */
class ExpandHeightAction(
    val holder: SearchForm.SearchFormFragment<*, *>
) : Function0<Unit> {
    override fun invoke() {
        holder.buildFields()
        holder.restoreFieldTexts()
        // The !! throws if the grid has no layout params yet.
        holder.gridLayout.layoutParams!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        ViewAnimator.create(
            holder.gridLayout,
            Transition2.EXPAND_HEIGHT
        )
            .apply {
                interpolator = FastOutSlowInInterpolator()
                // fade the grid in once it is fully expanded
                onEnd = {
                    ViewAnimator.create(
                        holder.gridLayout,
                            Transition2.ALPHA_IN
                    ).start()
                }

            }
            .start()
    }
}
