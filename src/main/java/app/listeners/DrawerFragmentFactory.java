/*
 * Builds the fragment for one of two drawer entries: kind 0 gives the bookmarks screen and every
 * other kind gives the projects screen. The two shared constants cover both cases.
 */
package app.listeners;

import androidx.fragment.app.Fragment;

import com.talrerel.quadenix.android.activities.fragments.BaseFragment;
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment;
import com.talrerel.quadenix.android.activities.fragments.projects.ProjectFragment;

import java.io.Serializable;

import app.search.ui.BaseView.NavigationEntry;
import app.ui.navigation.NavigationTabs.FragmentFactory;

/**
 * Creates the bookmarks or projects fragment opened from the drawer.
 */
public final class DrawerFragmentFactory implements FragmentFactory, Serializable {
    public final int kind;
    public static final DrawerFragmentFactory BOOKMARKS = new DrawerFragmentFactory(0);
    public static final DrawerFragmentFactory PROJECTS = new DrawerFragmentFactory(1);

    /**
     * Returns whatever the matching newInstance gives: bookmarks open with the drawer opening
     * mode, and projects open with the projects-in-drawer entry.
     */
    public Fragment call() {
        Fragment fragment;
        switch (this.kind) {
            case 0:
                fragment = BookmarksFragment.Companion.newInstance(BaseFragment.OpeningMode.DRAWER);
                break;
            default:
                fragment = ProjectFragment.Companion.newInstance(NavigationEntry.PROJECTS_IN_DRAWER);
        }

        return fragment;
    }

    public DrawerFragmentFactory(int kind) {
        this.kind = kind;
    }
}
