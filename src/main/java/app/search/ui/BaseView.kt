/*
 * Declares the calls a screen view receives: binding to a BaseActivity and unbinding, start,
 * resume, pause and return callbacks, and restoring and saving state through a Bundle. It also
 * holds the ScreenType kinds and the NavigationEntry table, which maps each navigation entry to
 * one ScreenType and a drawer flag.
 */
package app.search.ui

import android.os.Bundle
import com.talrerel.quadenix.android.activities.BaseActivity

interface BaseView {
    val isReady2: Boolean
    fun bind(activity: BaseActivity)
    /**
     * The bundle is nullable, so an implementation must cope with having no saved state to
     * restore.
     */
    fun onRestoreInstanceState(bundle: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onReturn()
    fun unbind()
    /**
     * Unlike the restore call, this one receives a non-null Bundle to write into.
     */
    fun onSaveInstanceState(bundle: Bundle)

    enum class ScreenType {
        ALBUM,
        BARCODES,
        BOOKMARKS,
        CART,
        CATALOG,
        CHOOSER_ACCESSORIES,
        CHOOSER_SHADES,
        CHOOSER_TARGETS,
        CHOOSER_THEMES,
        DATASHEET,
        MULTI_CATALOG,
        RECAP,
        HOME,
        PROJECTS,
        SENDER,
        SETTINGS,
        VISUALIZATION;
    }

    /**
     * Several entries share one key: ten map to CATALOG, so key() alone cannot tell which entry
     * opened a screen.
     */
    enum class NavigationEntry(
        private val controllerKey: ScreenType,
        private val inDrawer: Boolean
    ) {
        ALBUM(ScreenType.ALBUM, false),
        BARCODES(ScreenType.BARCODES, false),
        BOOKMARKS_IN_ACTIVITY(ScreenType.BOOKMARKS, false),
        /**
         * Differs from BOOKMARKS_IN_ACTIVITY only by its true drawer flag, which isInDrawer()
         * exposes.
         */
        BOOKMARKS_IN_DRAWER(ScreenType.BOOKMARKS, true),
        BOOKMARKS_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CART_IN_ACTIVITY(ScreenType.CART, false),
        CATALOG_IN_ACTIVITY(ScreenType.CATALOG, false),
        CATALOG_IN_DRAWER(ScreenType.CATALOG, true),
        CATALOG_SEARCH_IN_DRAWER(ScreenType.CATALOG, true),
        CATALOG_IN_HOME_PRIMARY(ScreenType.CATALOG, false),
        CATALOG_IN_HOME_SECONDARY(ScreenType.CATALOG, false),
        CATALOG_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CATALOG_DATASHEET_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CATALOG_REPLACEMENT_IN_VISUALIZATION(ScreenType.CATALOG, false),
        COLLECTION_IN_VISUALIZATION(ScreenType.CATALOG, false),
        CHOOSER_ACCESSORIES(ScreenType.CHOOSER_ACCESSORIES, false),
        CHOOSER_SHADES(ScreenType.CHOOSER_SHADES, false),
        CHOOSER_TARGETS(ScreenType.CHOOSER_TARGETS, false),
        CHOOSER_THEMES(ScreenType.CHOOSER_THEMES, false),
        DATASHEET_IN_ACTIVITY(ScreenType.DATASHEET, false),
        DATASHEET_IN_DRAWER(ScreenType.DATASHEET, true),
        DATASHEET_SEARCH_IN_DRAWER(ScreenType.DATASHEET, true),
        DATASHEET_IN_VISUALIZATION(ScreenType.DATASHEET, false),
        DATASHEET_REPLACEMENT_IN_VISUALIZATION(ScreenType.DATASHEET, false),
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        MULTI_CATALOG_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION(ScreenType.MULTI_CATALOG, false),
        /**
         * RECAP_CART and RECAP_ALL carry identical values, so only the entry itself tells them
         * apart.
         */
        RECAP_CART(ScreenType.RECAP, false),
        RECAP_ALL(ScreenType.RECAP, false),
        HOME(ScreenType.HOME, false),
        PROJECTS_IN_ACTIVITY(ScreenType.PROJECTS, false),
        PROJECTS_IN_DRAWER(ScreenType.PROJECTS, true),
        SENDER_IN_ACTIVITY(ScreenType.SENDER, false),
        SETTINGS_IN_ACTIVITY(ScreenType.SETTINGS, false),
        SETTINGS_IN_VISUALIZATION(ScreenType.SETTINGS, false),
        VISUALIZATION(ScreenType.VISUALIZATION, false);

        fun key(): ScreenType {
            return this.controllerKey
        }

        /**
         * True for six entries, each named with IN_DRAWER, and false for all others.
         */
        fun isInDrawer(): Boolean {
            return this.inDrawer
        }
    }
}
