/*
 * Shows a stored button while the listened view has focus and hides it when focus leaves. Only the
 * focus flag is read, not the view passed in.
 */
package app.splashscreen;

import android.view.View;

import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity;

import util.AppUtils;

public final class FocusVisibilityHandler implements View.OnFocusChangeListener {
    public final View button;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        View view2 = this.button;
        SplashScreenActivity.Companion companion = SplashScreenActivity.Companion;
        AppUtils.checkNotNullParam(view2, "$button");
        // INVISIBLE, so the button keeps its layout space while hidden.
        view2.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
    }

    public FocusVisibilityHandler(View view) {
        this.button = view;
    }
}
