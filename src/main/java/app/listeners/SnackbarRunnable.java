/*
 * Holds every argument of a snackbar request and shows the snackbar in the activity's snack
 * container only when run is called, so the request can be handed to code that runs it later.
 */
package app.listeners;

import com.talrerel.quadenix.android.acova.R;
import com.talrerel.quadenix.android.activities.BaseActivity;

import app.deeplink.ViewStyleHelper;
import kotlin.jvm.functions.Function0;
import util.AppUtils;

public final class SnackbarRunnable implements Runnable
{
    public final BaseActivity activity;
    public final String text;
    public final int duration;
    public final String actionLabel;
    public final Function0 callback;
    public final boolean dismissOnTap;

    @Override
    public void run() {
        BaseActivity activity = this.activity;
        String text = this.text;
        int duration = this.duration;
        String actionLabel = this.actionLabel;
        Function0 callback = this.callback;
        boolean dismissOnTap = this.dismissOnTap;
        // Activity and text are required and are checked only here; the action label and callback
        // are passed through without checks.
        AppUtils.checkNotNullParam(activity, "this$0");
        AppUtils.checkNotNullParam(text, "$text");
        ViewStyleHelper.INSTANCE
                .showSnackbar(activity, R.id.snack_container, text, duration, actionLabel, callback, dismissOnTap);
    }

    public SnackbarRunnable(
            BaseActivity activity,
            String text,
            int duration,
            String actionLabel,
            Function0 callback,
            boolean dismissOnTap) {
        this.activity = activity;
        this.text = text;
        this.duration = duration;
        this.actionLabel = actionLabel;
        this.callback = callback;
        this.dismissOnTap = dismissOnTap;
    }
}
