package app.fragments.actions

import androidx.fragment.app.FragmentManager
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import ui.widgets.ResourceAwareViewHolder

class ScheduleFragmentAction(
	private val fragment: BaseFragment<ResourceAwareViewHolder>,
	private val action: (ResourceAwareViewHolder, FragmentManager) -> Unit,
	private val immediate: Boolean
) : () -> Unit {
	override fun invoke() {
		// The lifecycle check and queuing happen in LifecycleAwareFragmentAction, using this
		// immediate flag; without a view, RegisterDeferredAction queues it the same way.
		fragment.withViewOr(RegisterDeferredAction(immediate, fragment, action), LifecycleAwareFragmentAction(fragment, action, immediate))
	}
}
