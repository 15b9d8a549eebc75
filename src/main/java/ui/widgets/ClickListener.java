/*
 * Click listener for a Showcase whose behavior is fixed by its mode. Mode 0 dismisses the
 * showcase. Any other mode passes the clicked view to the optional callback held on
 * showcase.buttons and does nothing when that callback is null.
 */
package ui.widgets;

import android.view.View;

import util.AppUtils;
import kotlin.jvm.functions.Function1;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Showcase owner;

    public ClickListener(Showcase showcase, int mode) {
        this.mode = mode;
        this.owner = showcase;
    }

    @Override
    public final void onClick(View view) {
        Showcase showcase;
        switch (this.mode) {
            case 0:
                showcase = this.owner;
                AppUtils.checkNotNullParam(showcase, "this$0");
                showcase.dismiss();
                return;
            default:
                showcase = this.owner;
                AppUtils.checkNotNullParam(showcase, "this$0");
                Function1 function1 = showcase.buttons.callback;
                // The callback is read at click time, so a callback set or cleared after
                // construction still takes effect.
                if (function1 != null) {
                    AppUtils.checkNotNull(view, "view");
                    function1.invoke(view);
                    return;
                }
                return;
        }
    }
}
