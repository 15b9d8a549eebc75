/*
 * When invoked, queues the child-fragment action in the fragment's pendingChildOperations, unless
 * immediate is true, in which case it does nothing. ScheduleFragmentAction uses it for the no-view
 * branch.
 */
package app.fragments.actions

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import ui.widgets.ResourceAwareViewHolder

class RegisterDeferredAction(
	private val immediate: Boolean,
	private val fragment: BaseFragment<ResourceAwareViewHolder>,
	private val action: (ResourceAwareViewHolder, FragmentManager) -> Unit
) : () -> Unit {
	override fun invoke() {
		if (!immediate) {
			fragment.pendingChildOperations.add(action)
		}
	}
}
