/*
 * Runs one of three refresh steps for a PartChooserController, chosen by the index given at
 * construction. Index 0 refreshes the selection only when the controller is ready. Index 1 clears
 * the search through the owner's onSearchCleared, and every other index posts a refresh through
 * the companion.
 */
package app.fragments;

import app.search.ui.ChooserView;
import util.AppUtils;

final public class SyncRunnable implements Runnable
{
    @Override
    public final void run()
    {
        // The default label comes first in the source, but Java matches case labels by value, so
        // indexes 0 and 1 still reach their own cases.
        switch (index)
        {
            default:
                final PartChooserController owner = this.owner;
                AppUtils.checkNotNullParam(owner, "this$0");
                PartChooserController.Companion.postRefresh(owner);
                return;
            case 0:
                final PartChooserController owner2 = this.owner;
                AppUtils.checkNotNullParam(owner2, "this$0");
                // A controller that is not ready is left alone and the run ends without
                // refreshing.
                if (owner2.ready)
                {
                    owner2.refreshSelection();
                }
                return;
            case 1:
                final BaseNavigationFragment owner4 = this.owner;
                AppUtils.checkNotNullParam(owner4, "this$0");
                owner4.onSearchCleared();
                return;
        }
    }

    public SyncRunnable(PartChooserController owner, int index)
    {
        this.index = index;
        this.owner = owner;
    }

    final public PartChooserController owner;
    final public int index;
}
