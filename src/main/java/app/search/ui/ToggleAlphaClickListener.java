/*
 * Click handler for SearchFormFragment, with the kind fixed at construction. Kind 0 runs onApply
 * when it is set. Any other kind toggles between simple and advanced mode: it clears pending
 * handler work, fixes the grid's height, fades the grid out, hides it at the end, and then runs
 * ExpandHeightAction.
 */
package app.search.ui;

import android.view.View;
import app.deeplink.Transition2;
import app.deeplink.ViewAnimator;
import app.search.ui.SearchForm.SearchFormFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class ToggleAlphaClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchFormFragment owner;

    public ToggleAlphaClickListener(SearchFormFragment searchFormFragment, int kind) {
        this.kind = kind;
        this.owner = searchFormFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SearchFormFragment searchFormFragment = this.owner;
                Intrinsics.checkNotNullParameter(searchFormFragment, "this$0");
                // A missing onApply makes the click a no-op.
                Function0 callback = searchFormFragment.onApply;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                SearchFormFragment searchFormFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(searchFormFragment2, "this$0");
                // The mode flips before the animation starts, so the fragment already reports the
                // new mode while the fade runs.
                searchFormFragment2.simpleMode = !searchFormFragment2.simpleMode;
                // The null token removes every pending callback and message on the handler, so
                // work posted earlier does not run during the transition.
                searchFormFragment2.handler.removeCallbacksAndMessages(null);
                // Freeze the current height before the fade-out animation
                searchFormFragment2.getGridLayout().getLayoutParams().height = searchFormFragment2.getGridLayout().getHeight();
                // The advanced toggle is set to true before the fade begins.
                searchFormFragment2.setAdvancedToggle(true);
                ViewAnimator viewAnimator = ViewAnimator.Companion.create(searchFormFragment2.getGridLayout(), Transition2.ALPHA_OUT);
                // The grid is hidden once the fade-out ends.
                viewAnimator.setHideOnEnd(true);
                // ExpandHeightAction runs when the animation ends, after the grid has been hidden.
                viewAnimator.setOnEnd(new ExpandHeightAction(searchFormFragment2));
                viewAnimator.start();
                return;
        }
    }
}
