/*
 * Hides the system bars of a visualization activity each time window insets are dispatched to the
 * view, and returns the insets unchanged.
 */
package app.listeners;

import android.view.View;
import android.view.WindowInsets;

import com.talrerel.quadenix.android.activities.AbstractVisualizationActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public final AbstractVisualizationActivity activity;

    public WindowInsetsListener(AbstractVisualizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        AbstractVisualizationActivity activity = this.activity;
        // The activity is null-checked on every dispatch rather than in the constructor, so a null
        // activity throws only when insets first arrive.
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.hideSystemBars();
        return windowInsets;
    }
}
