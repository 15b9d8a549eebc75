/*
 * Click listener that runs a stored Kotlin callback each time its view is clicked; every variant
 * value, including ones other than 0 and 1, leads to the same single call of the action.
 */
package app.visualization.ar;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int variant;
    public final Function0<Unit> action;

    @Override
    public final void onClick(View v) {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                break;
            case 1:
                this.action.invoke();
                break;
            default:
                action.invoke();
                break;
        }
    }

    public ActionClickListener(Function0<Unit> action, int variant) {
        this.variant = variant;
        this.action = action;
    }
}
