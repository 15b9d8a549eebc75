/*
 * Forwards a view click to a stored one-argument callback and passes it the clicked view. Both
 * values of kind lead to the same call.
 */
package app.splashscreen;

import android.view.View;

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;

import kotlin.jvm.functions.Function1;

import util.AppUtils;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Function1 callback;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Function1 function1 = this.callback;
                SplashScreenActivity.Companion companion = SplashScreenActivity.Companion;
                // A null callback fails this check before anything is invoked.
                AppUtils.checkNotNullParam(function1, "$tmp0");
                function1.invoke(view);
                return;
            default:
                Function1 function12 = this.callback;
                AppUtils.checkNotNullParam(function12, "$tmp0");
                function12.invoke(view);
                return;
        }
    }

    public ClickHandler(Function1 function1, int kind) {
        this.kind = kind;
        this.callback = function1;
    }
}
