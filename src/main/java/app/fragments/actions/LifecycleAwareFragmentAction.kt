/*
 * Runs a child-fragment action on a holder only while the fragment is started. Otherwise it queues
 * the action in pendingChildOperations, unless immediate is set, in which case the action is
 * dropped. The done callback is never called.
 */
package app.fragments.actions

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import ui.widgets.ResourceAwareViewHolder

class LifecycleAwareFragmentAction(
	private val fragment: BaseFragment<ResourceAwareViewHolder>,
	private val action: (ResourceAwareViewHolder, FragmentManager) -> Unit,
	private val immediate: Boolean
) : (ResourceAwareViewHolder, () -> Unit) -> Unit {
	override fun invoke(holder: ResourceAwareViewHolder, done: () -> Unit) {
		// STARTED and RESUMED pass this check, while INITIALIZED, CREATED and DESTROYED do not.
		if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
			action(holder, fragment.childFragmentManager)
		} else if (!immediate) {
			// The same function object is queued, so it later runs with whatever holder and
			// manager the fragment passes in.
			fragment.pendingChildOperations.add(action)
		}
	}
}
