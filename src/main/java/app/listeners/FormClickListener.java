/*
 * Handles clicks for a WebViewFormActivity: caseId 0 acts as a retry-or-back button keyed on the
 * activity's load state, and every other caseId goes back.
 */
package app.listeners;

import android.view.View;

import com.talrerel.quadenix.android.activities.WebViewFormActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FormClickListener implements View.OnClickListener {
    public final int caseId;

    /**
     * The activity is not null-checked here; checkNotNullParameter in onClick throws on the first
     * click if it is null.
     */
    public FormClickListener(WebViewFormActivity webViewFormActivity, int caseId) {
        this.caseId = caseId;
        this.activity = webViewFormActivity;
    }

    @Override
    public final void onClick(View view) {
        // caseId 0: retry after a failed load, otherwise go back; any other caseId: go back
        switch (caseId) {
            case 0: {
                final WebViewFormActivity webViewFormActivity = this.activity;
                Intrinsics.checkNotNullParameter(webViewFormActivity, "this$0");

                // Only the FAILURE state triggers a retry, and any other state, IDLE included,
                // goes back. The retry starts a new load first and then renders IDLE.
                if (webViewFormActivity.state != WebViewFormActivity.LoadState.FAILURE) {
                    webViewFormActivity.onBackPressed();
                } else {
                    webViewFormActivity.loadUrl();
                    webViewFormActivity.renderState(WebViewFormActivity.LoadState.IDLE);
                }
                return;
            }
            default: {
                final WebViewFormActivity webViewFormActivity = this.activity;
                Intrinsics.checkNotNullParameter(webViewFormActivity, "this$0");
                webViewFormActivity.onBackPressed();
            }
        }
    }

    public final WebViewFormActivity activity;
}
