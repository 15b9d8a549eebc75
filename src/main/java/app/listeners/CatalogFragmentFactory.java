/*
 * Turns a stored catalog item into a catalog fragment when a drawer navigation tab asks for its
 * content.
 */
package app.listeners;

import androidx.fragment.app.Fragment;

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;

import java.io.Serializable;

import app.search.ui.BaseView.NavigationEntry;
import app.ui.navigation.NavigationTabs.FragmentFactory;
import util.AppUtils;

/**
 * Creates the catalog fragment for the given item, opened from the drawer.
 */
public final class CatalogFragmentFactory implements FragmentFactory, Serializable {
    /**
     * Item to open; it is checked for null only when call runs, not at construction.
     */
    public final CatalogItem catalogItem;

    public Fragment call() {
        CatalogItem item = this.catalogItem;
        AppUtils.checkNotNullParam(item, "$catalogItem");
        // Passes 0 and false as the first and third arguments, together with the in-drawer catalog
        // entry and the stored item.
        return CatalogFragment.Companion
                .newInstance(0, NavigationEntry.CATALOG_IN_DRAWER, false, item);
    }

    public CatalogFragmentFactory(CatalogItem catalogItem) {
        this.catalogItem = catalogItem;
    }
}
