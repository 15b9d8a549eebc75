/*
 * Click listener that opens the marker URL from the registry's version data in the given activity;
 * the variant 0 branch and the default branch are identical, so the variant never changes what a
 * click does.
 */
package app.visualization.ar;

import android.app.Activity;
import android.view.View;

import app.data.row.DataLayerRegistry;
import coroutines.ExceptionUtils;

public final class ContextClickListener implements View.OnClickListener {
    public final int variant;
    public final Activity context;

    @Override
    public final void onClick(View v) {
        switch (variant) {
            case 0:
                // The URL is looked up at click time, not at construction.
                ExceptionUtils.openUrl(context, DataLayerRegistry.Companion.getVersionData().getMarkerUrl());
                break;
            default:
                ExceptionUtils.openUrl(context, DataLayerRegistry.Companion.getVersionData().getMarkerUrl());
                break;
        }
    }

    public ContextClickListener(Activity activity, int variant) {
        this.variant = variant;
        this.context = activity;
    }
}
