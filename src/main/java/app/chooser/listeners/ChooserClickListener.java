/*
 * Click handler for a chooser container, where the kind picks the action. Kind 0 triggers back
 * navigation on the hosting activity; any other kind toggles the search panel of the navigation
 * fragment at the container's selected item.
 */
package app.chooser.listeners;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;

public final class ChooserClickListener implements View.OnClickListener {
    public final int kind;
    public final Chooser_Container container;

    public ChooserClickListener(Chooser_Container chooser_Container, int i) {
        this.kind = i;
        this.container = chooser_Container;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = kind;
        if (i == 0) {
            // Back navigation
            Fragment fragment = this.container;
            ComponentActivity activity = fragment.getActivity();
            // A detached fragment has no activity, so getActivity returns null and the click does
            // nothing.
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            // Toggles the search panel of the current navigation
            ChooserNavigation_Base base = (ChooserNavigation_Base) Chooser_Container.Companion.fragmentsStatic(this.container)
                    .get(Chooser_Container.Companion.selectedItemStatic(this.container));
            // The lookup gives null when no fragment is registered for the selected item, and the
            // click is then ignored.
            if (base != null) {
                // The posted state is the inverse of the current one, so an open panel is posted
                // as closed and a closed one as open; the second flag is always false here.
                boolean open = !base.data().getSearchState().isOpen();
                base.postRefreshWithFlags(open, false);
            }
        }
    }
}
