/*
 * Routes a click to the splash screen's download controller by calling onStartResumeClicked. The
 * kind value picks a switch branch, but both branches make the same call, so one handler serves
 * any button it is attached to.
 */
package app.splashscreen;

import android.view.View;

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;

import util.AppUtils;

public final class SplashClickHandler implements View.OnClickListener {
    public final int kind;
    public final SplashScreenActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SplashScreenActivity splashScreenActivity = this.activity;
                // The activity reference is checked on every click, before the controller is
                // fetched.
                AppUtils.checkNotNullParam(splashScreenActivity, "this$0");
                splashScreenActivity.getDownloadController().onStartResumeClicked();
                return;
            default:
                SplashScreenActivity splashScreenActivity2 = this.activity;
                AppUtils.checkNotNullParam(splashScreenActivity2, "this$0");
                splashScreenActivity2.getDownloadController().onStartResumeClicked();
                return;
        }
    }

    public SplashClickHandler(SplashScreenActivity splashScreenActivity, int kind) {
        this.kind = kind;
        this.activity = splashScreenActivity;
    }
}
