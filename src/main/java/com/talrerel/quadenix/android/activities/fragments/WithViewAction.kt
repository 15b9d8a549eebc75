package com.talrerel.quadenix.android.activities.fragments

import ui.widgets.ResourceAwareViewHolder

/**
 * Utility to work with the underlying views.
 *
 * @param action What to perform on the view.
 */
class WithViewAction(
    private val action: (ResourceAwareViewHolder) -> Unit,
) : (ResourceAwareViewHolder, () -> Unit) -> Unit {
    /**
     * Runs the action right away with the holder only.
     */
    override fun invoke(
        view: ResourceAwareViewHolder,
        callback: () -> Unit,
    ) = action(view)
}
