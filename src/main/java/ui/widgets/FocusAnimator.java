/*
 * Focus listener that fades the alpha of two views in opposite directions, then forwards the same
 * focus change to every extra listener in its array. The fades run only when both views are
 * non-null, while the forwarding always runs, in array order. The array itself must be non-null.
 */
package ui.widgets;

import android.view.View;

import app.deeplink.AnimationMode;
import app.deeplink.Transition2;
import app.deeplink.ViewAnimator;

import util.AppUtils;

public final class FocusAnimator implements View.OnFocusChangeListener {
    public final View.OnFocusChangeListener[] listeners;
    public final View viewFrom;
    public final View viewTo;

    public FocusAnimator(View view, View view2, View.OnFocusChangeListener[] onFocusChangeListenerArr) {
        this.viewFrom = view;
        this.viewTo = view2;
        this.listeners = onFocusChangeListenerArr;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        View fromView = this.viewFrom;
        View toView = this.viewTo;
        View.OnFocusChangeListener[] onFocusChangeListenerArr = this.listeners;
        AppUtils.checkNotNullParam(onFocusChangeListenerArr, "$externalListeners");
        // If either view is missing, no animation runs at all; only the forwarding below happens.
        if (!(fromView == null || toView == null)) {
            AnimationMode animationMode = AnimationMode.ANIMATE;
            ViewAnimator.Companion companion = ViewAnimator.Companion;
            // Cross-fade: the first view fades out while the second fades in on focus, and the reverse on blur
            ViewAnimator viewAnimator = companion.create(fromView, hasFocus ? Transition2.ALPHA_OUT : Transition2.ALPHA_IN);
            AppUtils.checkNotNullParam(animationMode, "animType");
            viewAnimator.setTiming(animationMode);
            viewAnimator.start();
            ViewAnimator viewAnimator2 = companion.create(toView, hasFocus ? Transition2.ALPHA_IN : Transition2.ALPHA_OUT);
            viewAnimator2.setTiming(animationMode);
            viewAnimator2.start();
        }
        // Forwarding runs even when no animation played, so external listeners hear every focus
        // change. An empty array adds nothing, and a null element would throw.
        for (View.OnFocusChangeListener onFocusChange : onFocusChangeListenerArr) {
            onFocusChange.onFocusChange(view, hasFocus);
        }
    }
}
