/*
 * Back-press step for the settings screen: an open text file panel is closed and true is reported,
 * otherwise the supplied default's result is returned.
 */
package com.talrerel.quadenix.android.activities.fragments

internal object FileHideAction : (SettingsFragment.SettingsViewHolder, () -> Boolean) -> Boolean {
    override fun invoke(
        holder: SettingsFragment.SettingsViewHolder,
        default: () -> Boolean,
    ): Boolean {
        var handled = false
        if (holder.isFileShown) {
            holder.setFileVisible(false)
            handled = true
        } else {
            handled = default()
        }
        return handled
    }
}
