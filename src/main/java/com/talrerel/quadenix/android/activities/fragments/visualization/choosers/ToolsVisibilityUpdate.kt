package com.talrerel.quadenix.android.activities.fragments.visualization.choosers

import android.view.View

/**
 * Shows the chooser tools that the selected section offers: the two part buttons, the doubled
 * toggle, and the rotation with its apply-everywhere toggle.
 */
class ToolsVisibilityUpdate(
    private val holder: Chooser_Container.ViewHolder,
    private val fetchButtons: Boolean,
    private val toggleVisible: Boolean,
    private val isRotatable: Boolean,
) : () -> Unit {
    override fun invoke() {
        val buttons = if (fetchButtons) View.VISIBLE else View.GONE
        holder.firstButton.value.visibility = buttons
        holder.secondButton.value.visibility = buttons
        holder.doubledToggle.visibility = if (toggleVisible) View.VISIBLE else View.GONE
        val rotation = if (isRotatable) View.VISIBLE else View.GONE
        holder.rotateView.visibility = rotation
        holder.applyEverywhereToggle.visibility = rotation
    }
}
