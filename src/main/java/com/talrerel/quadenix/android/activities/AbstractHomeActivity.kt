/*
 * Home screen behaviour shared by the home activities. It adds the home and two catalog navigation
 * entries to the parent's list, adds the home fragment once, and shows help and video menu items
 * depending on resource flags. Those two menu items open screens by string id, and other items go
 * to the parent. Each resume records a home page view and routes errors from errorSource to
 * onError. createIntent picks the landscape or portrait subclass from the is_tablet flag.
 */
package com.talrerel.quadenix.android.activities

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.home.HomeFragment
import app.search.ui.BaseView
import app.fragments.HomeController
import com.talrerel.quadenix.android.util.videoplayer.VideoPlayer
import app.menu.MenuItem2
import app.menu.extract
import app.deeplink.DocumentFormatter
import app.deeplink.getFlavorString

abstract class AbstractHomeActivity : BaseActivity() {

    /**
     * Builds on the parent's list instead of replacing it; the three home entries are appended
     * after whatever the parent returns.
     */
    final override fun getSupportedScreens(): MutableList<BaseView.NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(BaseView.NavigationEntry.HOME)
        list.add(BaseView.NavigationEntry.CATALOG_IN_HOME_PRIMARY)
        list.add(BaseView.NavigationEntry.CATALOG_IN_HOME_SECONDARY)
        return list
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        val backText = getFlavorString(R.string.back)
        // Runs only when actionBarState is non-null; it keeps the current back action and changes
        // only its label to the flavor's back text.
        actionBarState?.let { it.setBackButton(backText, it.backAction) }
        // The tag lookup stops a second HomeFragment being added when the fragment manager has
        // already restored the earlier one after recreation.
        if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
            addFragment(HomeFragment(), "HomeFragmentTag")
        }
        if ( ! resources.getBoolean(R.bool.disable_app_navigation_help)) {
            inflateMenu(R.menu.home_help)
        }
        // The video item needs both the flag and a non-null URL from VideoPlayer; if the URL is
        // null, no video item is shown even when the flag is set.
        if (resources.getBoolean(R.bool.video_link_in_toolbar)
            && VideoPlayer.getVideoUrl(this) != null) {
            inflateMenu(R.menu.home_video)
        }
    }

    public final override fun onMenuItemClick(item: MenuItem): Boolean {
        // Handled items return true to consume the click; any other id goes to the parent.
        return when(item.itemId) {
            R.id.menu_open_help -> {
                openScreen("HOME_SCREEN_CATALOG_ID")
                true
            }
            R.id.menu_open_video -> {
                openScreen("HOME_SCREEN_VIDEO_ID")
                true
            }
            else -> {
                super.onMenuItemClick(item)
            }
        }
    }

    public final override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackPage(AnalyticsTracker.Page.HOME)
        // Called on every resume, so the error observer is set up again each time the activity
        // comes back to the foreground.
        DocumentFormatter.observe(errorSource, ::onError, this)
    }

    public final override fun onStart() {
        // menuItems is assigned before super.onStart, so it is already set when the parent's
        // onStart runs.
        menuItems = MenuItem2.extract(MenuItem2.ItemType.HOME)
        super.onStart()
    }

    /**
     * Assumes the screen registered for HOME is a HomeController; the cast throws
     * ClassCastException otherwise.
     */
    final override fun showHome() {
        (getScreen(BaseView.NavigationEntry.HOME) as HomeController).refreshListeners()
    }

    companion object {
        fun createIntent(parent: Activity): Intent {
            // A true is_tablet gives HomeActivityLandscape, a false one gives
            // HomeActivityPortrait.
            val cls = if (parent.resources.getBoolean(R.bool.is_tablet)) {
                HomeActivityLandscape::class.java
            } else {
                HomeActivityPortrait::class.java
            }
            return Intent(parent, cls)
        }
    }
}
