/*
 * Full-screen visualization behaviour shared by the visualization activities, which also take
 * libGDX fragment callbacks. It adds a long list of navigation entries to the parent's list, with
 * bookmarks, datasheet and album entries gated on ModelConfiguration flags. The status and
 * navigation bars are hidden before creation and again whenever the window regains focus. The main
 * visualization fragment is added only on a fresh start, and screenshot-generator mode keeps the
 * screen on. Only the help menu item is handled here, and exit is handed to the screen registered
 * for VISUALIZATION.
 */
package com.talrerel.quadenix.android.activities

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationTargets
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import app.search.ui.GdxFragmentView as AppConfiguratorController
import app.search.ui.BaseView
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import app.data.row.DataLayerRegistry
import app.listeners.WindowInsetsListener

abstract class AbstractVisualizationActivity : BaseActivity(), AndroidFragmentApplication.Callbacks {

    final override fun getSupportedScreens(): MutableList<BaseView.NavigationEntry> {
        val list = super.getSupportedScreens()
        DataLayerRegistry.versionData
        // The bookmarks entry is added only while bookmarks are enabled in ModelConfiguration.
        if (ModelConfiguration.isConfiguratorBookmarksEnabled) {
            list.add(BaseView.NavigationEntry.BOOKMARKS_IN_VISUALIZATION)
        }
        list.add(BaseView.NavigationEntry.CATALOG_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.COLLECTION_IN_VISUALIZATION)
        DataLayerRegistry.versionData
        // One flag controls two entries: the catalog datasheet and the datasheet in visualization
        // are added or left out together.
        if (ModelConfiguration.isConfiguratorDatasheetEnabled) {
            list.add(BaseView.NavigationEntry.CATALOG_DATASHEET_IN_VISUALIZATION)
            list.add(BaseView.NavigationEntry.DATASHEET_IN_VISUALIZATION)
        }
        if (ModelConfiguration.isConfiguratorAlbumEnabled) {
            list.add(BaseView.NavigationEntry.ALBUM)
        }
        list.add(BaseView.NavigationEntry.CATALOG_REPLACEMENT_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.DATASHEET_IN_ACTIVITY)
        list.add(BaseView.NavigationEntry.MULTI_CATALOG_DATASHEET_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.MULTI_CATALOG_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.PROJECTS_IN_ACTIVITY)
        // The four chooser entries come from each chooser navigation object's navigationEntry
        // property rather than from BaseView constants.
        list.add(ChooserNavigationAccessories.navigationEntry)
        list.add(ChooserNavigationShades.navigationEntry)
        list.add(ChooserNavigationTargets.navigationEntry)
        list.add(ChooserNavigationThemes.navigationEntry)
        list.add(BaseView.NavigationEntry.RECAP_CART)
        list.add(BaseView.NavigationEntry.RECAP_ALL)
        list.add(BaseView.NavigationEntry.SENDER_IN_ACTIVITY)
        list.add(BaseView.NavigationEntry.SETTINGS_IN_VISUALIZATION)
        list.add(BaseView.NavigationEntry.VISUALIZATION)
        return list
    }

    /**
     * Hides the status and navigation bars (immersive mode).
     */
    fun hideSystemBars() {
        val decorView: View = window.decorView
        // Below Android 11 (API 30) the deprecated systemUiVisibility flags are used; from API 30
        // on, the compat insets controller is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = (
                // Hide the nav bar and status bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    // Keep the app the same size, with or without bars.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            // If no insets controller is returned, the bars are left as they are. Otherwise the
            // bars are hidden, and a swipe shows them only briefly.
            ViewCompat.getWindowInsetsController(decorView)?.also { windowInsetsController ->
                windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    public final override fun onCreate(savedInstanceState: Bundle?) {
        // Called before the parent's onCreate, and again from onWindowFocusChanged, so the bars
        // are hidden again after focus returns.
        hideSystemBars()
        super.onCreate(savedInstanceState)
        // Every inset dispatch on the decor view goes to a WindowInsetsListener built with this
        // activity.
        window.decorView.setOnApplyWindowInsetsListener(WindowInsetsListener(this))
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would make a duplicate.
        if (savedInstanceState == null) {
            addFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
        }
        // In screenshot-generator mode the window stays awake for as long as this activity is
        // shown.
        if (ModelConfiguration.isScreenshotGenerator) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    final override fun onMenuItemClick(item: MenuItem): Boolean {
        // Only the help item is handled here; every other id falls through to the parent.
        return if (item.itemId == R.id.menu_open_help) {
            openScreen("CONFIGURATOR_SCREEN_ID")
            true
        } else {
            super.onMenuItemClick(item)
        }
    }


    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only when focus is gained; losing focus leaves the bar state alone.
        if (hasFocus) {
            hideSystemBars()
        }
    }

    /**
     * This and isImmersive are final and always return true, so no subclass can turn navigation or
     * immersive mode off.
     */
    final override fun isNavigationEnabled(): Boolean {
        return true
    }

    /**
     * Assumes the VISUALIZATION screen is an AppConfiguratorController; the cast throws
     * ClassCastException otherwise.
     */
    final override fun exit() {
        (getScreen(BaseView.NavigationEntry.VISUALIZATION) as AppConfiguratorController).exit()
    }

    final override fun isImmersive(): Boolean {
        return true
    }

    companion object {
    }
}
