/*
 * Click handler for SearchFormFragment, with the kind fixed at construction. Kind 0 runs the
 * form's onApply callback if one is set. Any other kind runs onClear, which must be set by the
 * time of the click.
 */
package app.search.ui;

import android.view.View;
import app.search.ui.SearchForm.SearchFormFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class CollapseClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchFormFragment owner;

    public CollapseClickListener(SearchFormFragment searchFormFragment, int kind) {
        this.kind = kind;
        this.owner = searchFormFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SearchFormFragment searchFormFragment = this.owner;
                Intrinsics.checkNotNullParameter(searchFormFragment, "this$0");
                // onApply is optional: when it is null the click does nothing.
                Function0 callback = searchFormFragment.onApply;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                SearchFormFragment searchFormFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(searchFormFragment2, "this$0");
                Function0 function0 = searchFormFragment2.onClear;
                // onClear is required: if it is unset, checkNotNull throws on the click.
                Intrinsics.checkNotNull(function0);
                function0.invoke();
                return;
        }
    }
}
