/*
 * Hosts the bookmarks list as a full screen, adding the bookmarks and datasheet entries to the
 * screens the base activity supports.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment

/** The user's favorite furnitures. */
class BookmarksActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.BOOKMARKS_IN_ACTIVITY)
        list.add(NavigationEntry.DATASHEET_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity already has its fragment back from the fragment manager; adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            addFragment(BookmarksFragment.newInstance(BaseFragment.OpeningMode.NORMAL), "BookmarksFragmentTag")
        }
    }
}
