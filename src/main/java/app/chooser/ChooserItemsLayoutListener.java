/*
 * Bridges Android layout changes to the ChooserItems_Base it was built with: every time the
 * observed view is laid out again it runs ChooserItems_Base.notifyScrolled on it, and it ignores
 * the new and old bounds it is given.
 */
package app.chooser;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf.ChooserItems_Base;

import util.AppUtils;

public final class ChooserItemsLayoutListener implements View.OnLayoutChangeListener {
    public final ChooserItems_Base chooserItems;

    public ChooserItemsLayoutListener(ChooserItems_Base chooserItems) {
        this.chooserItems = chooserItems;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ChooserItems_Base chooserItems = this.chooserItems;
        AppUtils.checkNotNullParam(chooserItems, "this$0");
        ChooserItems_Base.notifyScrolled(chooserItems);
    }
}
