/*
 * Starts SettingsActivity on invoke, adding the reorder-to-front flag so an already running
 * settings screen is reused rather than stacked.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent

/**
 * An action that opens the settings activity.
 */
internal class OpenSettingsAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(Intent(activity, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
