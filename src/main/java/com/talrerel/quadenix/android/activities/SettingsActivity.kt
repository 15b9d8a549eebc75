/*
 * Hosts the settings full screen, adding the settings entry to the base screens.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.SettingsFragment

/** The app's settings. */
class SettingsActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.SETTINGS_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on restore, when the fragment manager has already put the fragment back.
        if (savedInstanceState == null) {
            addFragment(SettingsFragment.newInstance(NavigationEntry.SETTINGS_IN_ACTIVITY), "SettingsFragmentTag")
        }
    }
}
