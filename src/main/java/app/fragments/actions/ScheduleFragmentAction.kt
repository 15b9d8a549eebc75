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
		// immediate flag.
		fragment.withViewOr(NoOpAction, LifecycleAwareFragmentAction(fragment, action, immediate))
	}
}
