package com.talrerel.quadenix.android.activities.fragments

import ui.widgets.ResourceAwareViewHolder

/**
 * Utility to work with the underlying views.
 *
 * @param action What to perform on the view
 */
internal class WithViewCallback(
    private val action: (ResourceAwareViewHolder) -> Unit,
) : (ResourceAwareViewHolder, () -> Unit) -> Unit {
    /**
     * Runs the action immediately; only the holder is passed on.
     */
    override fun invoke(
        view: ResourceAwareViewHolder,
        callback: () -> Unit,
    ) = action(view)
}
