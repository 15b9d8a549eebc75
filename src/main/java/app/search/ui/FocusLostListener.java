package app.search.ui;

import android.view.View;
import app.search.ui.SearchFormFragment;

public final class FocusLostListener implements View.OnFocusChangeListener {
    public final SearchFormFragment owner;

    public FocusLostListener(SearchFormFragment searchFormFragment) {
        this.owner = searchFormFragment;
    }

    /**
     * Losing focus applies the form. Gaining focus does nothing.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchFormFragment searchFormFragment = this.owner;
        l.a_2.B(searchFormFragment, "this$0");
        if (!hasFocus) {
            ng.a_2 callback = searchFormFragment.onApply;
            // There is no null branch here, so onApply is expected to be set whenever the field
            // can lose focus.
            l.a_2.y(callback);
            callback.invoke();
        }
    }
}
