/*
 * Reacts to a click on a fragment's view according to kind: kind 0 sets a parametric item count,
 * and any other kind scrolls a chooser. The fragment given to the constructor must be the type
 * onClick casts to for that kind, or the cast throws ClassCastException.
 */
package app.catalog;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.BaseFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogParametricItemCountFragment;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base;
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ScrollByAction;

import catalog.CatalogView;
import catalog.ItemSelectionHandler;
import util.AppUtils;

/**
 * Listener attached to fragments as a lambda
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final BaseFragment fragment;

    /**
     * For kind 0 this is the count to store; for any other kind it is the amount passed to
     * ScrollByAction.
     */
    public final int index;

    // Selects which click handler runs
    public final int kind;

    public FragmentClickListener(BaseFragment fragment, int count, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.index = count;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CatalogParametricItemCountFragment fragment = (CatalogParametricItemCountFragment)this.fragment;
                int index = this.index;
                AppUtils.checkNotNullParam(fragment, "this$0");
                CatalogView catalogView = fragment.getController();
                AppUtils.checkNotNullNoMessage(catalogView);
                // The new count is written to the selection data and to the companion default
                // before ItemCountSelectionUpdater is handed to withView. Example: index 3 sets
                // both ITEM_COUNT and the default item count to 3.
                catalogView.getSelectionHandler().data().setItemValue(ItemSelectionHandler.SelectionState.ItemValue.ITEM_COUNT, index);
                CatalogParametricItemCountFragment.Companion companion = CatalogParametricItemCountFragment.Companion;
                companion.setDefaultItemCount(index);
                fragment.withView(new ItemCountSelectionUpdater(fragment));
                break;

            }
            default: {
                ChooserItems_Base fragment = (ChooserItems_Base)this.fragment;
                int index = this.index;
                AppUtils.checkNotNullParam(fragment, "this$0");
                fragment.performAction(new ScrollByAction(index));
                break;
            }
        }
    }
}
