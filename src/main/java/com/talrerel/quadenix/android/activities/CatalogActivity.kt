/*
 * Opens the catalog full screen at the item that newIntent or start puts in the intent as a
 * Parcelable extra. onCreate reads the item back and adds a catalog fragment for the
 * catalog-in-activity entry, and the screen also supports the datasheet entry.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.search.ui.BaseView.NavigationEntry
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem

/** The catalog in full screen, opened at a catalog item (a category, a furniture, a datasheet). */
class CatalogActivity : BaseActivity() {

    override fun getSupportedScreens(): MutableList<NavigationEntry> {
        val list = super.getSupportedScreens()
        list.add(NavigationEntry.CATALOG_IN_ACTIVITY)
        list.add(NavigationEntry.DATASHEET_IN_ACTIVITY)
        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Throws if the intent lacks the item, so the activity must be started through
            // newIntent or start.
            val item = intent.getParcelableExtra<CatalogItem>(ITEM_KEY)!!
            addFragment(CatalogFragment.newInstance(0, NavigationEntry.CATALOG_IN_ACTIVITY, false, item), FRAGMENT_TAG)
        }
    }

    companion object {
        private const val ITEM_KEY = "CatalogActivityItemKey"
        private const val FRAGMENT_TAG = "CatalogFragmentTag"

        /**
         * The cast picks putExtra's Parcelable overload, matching the getParcelableExtra read in
         * onCreate.
         */
        fun newIntent(context: Context, item: CatalogItem): Intent =
            Intent(context, CatalogActivity::class.java).putExtra(ITEM_KEY, item as Parcelable)

        fun start(activity: Activity, item: CatalogItem) {
            activity.startActivity(newIntent(activity, item))
        }
    }
}
