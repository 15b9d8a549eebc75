/*
 * Applies the search form when a watched view loses focus, by invoking the fragment's onApply
 * callback.
 */
package app.search.ui;

import android.view.View;
import app.search.ui.SearchForm.SearchFormFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class FocusLostListener implements View.OnFocusChangeListener {
    public final SearchFormFragment owner;

    public FocusLostListener(SearchFormFragment searchFormFragment) {
        this.owner = searchFormFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchFormFragment searchFormFragment = this.owner;
        Intrinsics.checkNotNullParameter(searchFormFragment, "this$0");
        // Gaining focus does nothing; only the loss of focus triggers the apply.
        if (!hasFocus) {
            Function0 callback = searchFormFragment.onApply;
            // onApply must be set by then, or checkNotNull throws.
            Intrinsics.checkNotNull(callback);
            callback.invoke();
        }
    }
}
