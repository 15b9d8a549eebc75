/*
 * Groups the four navigation tabs with a serializable factory that creates a page's Fragment on
 * demand.
 */
package app.ui.navigation;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public final class NavigationTabs implements Serializable {
    public enum Tab {
        BOOKMARKS,
        CATALOG,
        PROJECTS,
        SEARCH
    }


    /** Creates the {@link Fragment} of a page. */
    public interface FragmentFactory extends Serializable {
        Fragment call();
    }
}
