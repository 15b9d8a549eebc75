/*
 * Supplies, through one shared instance, the catalog fragment for the drawer's search entry.
 */
package app.listeners;

import androidx.fragment.app.Fragment;

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;

import java.io.Serializable;

import app.search.ui.BaseView.NavigationEntry;
import app.ui.navigation.NavigationTabs.FragmentFactory;

/**
 * Creates the catalog search fragment opened from the drawer.
 */
public final class SearchCatalogFragmentFactory implements FragmentFactory, Serializable {
    public static final SearchCatalogFragmentFactory INSTANCE = new SearchCatalogFragmentFactory();

    @Override
    public Fragment call() {
        // Calls createForSearch on every call rather than keeping an item, and passes 0 and false
        // like the plain catalog factory.
        return CatalogFragment.Companion
                .newInstance(0, NavigationEntry.CATALOG_SEARCH_IN_DRAWER, false, CatalogItem.Factory.createForSearch());
    }
}
