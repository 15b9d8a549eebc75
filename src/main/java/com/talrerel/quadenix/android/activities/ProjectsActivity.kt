/*
 * Hosts the saved projects full screen, adding the projects and sender entries to the base
 * screens.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment

/** The user's saved projects. */
class ProjectsActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.PROJECTS_IN_ACTIVITY)
        list.add(NavigationEntry.SENDER_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first start adds the fragment; a restored activity gets it back from the fragment
        // manager.
        if (savedInstanceState == null) {
            addFragment(ProjectFragment.newInstance(NavigationEntry.PROJECTS_IN_ACTIVITY), "ProjectFragmentTag")
        }
    }
}
