package com.talrerel.quadenix.android.activities.fragments

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import ui.widgets.ResourceAwareViewHolder

/**
 * Action that ensures the fragment is started before performing an action.
 *
 * @param fragment The fragment whose lifecycle gets checked.
 * @param action What to perform on its view with its parent fragment manager once it's started.
 * @param queueWhenStopped When this is set to false, [action] gets queued until the fragment starts; otherwise it is dropped.
 */
class RunWhenStartedAction(
    private val fragment: BaseFragment<ResourceAwareViewHolder>,
    private val action: (ResourceAwareViewHolder, FragmentManager) -> Unit,
    private val queueWhenStopped: Boolean,
) : (ResourceAwareViewHolder, () -> Unit) -> Unit {
    override fun invoke(
        view: ResourceAwareViewHolder,
        callback: () -> Unit,
    ) {
        // Runs at once only in STARTED or RESUMED. Otherwise the action is kept in
        // toRunWhenViewStarted when queueWhenStopped is false, and dropped when it is true.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            action(view, fragment.parentFragmentManager)
        } else if (!queueWhenStopped) {
            fragment.pendingActivityOperations.add(action)
        }
    }
}
