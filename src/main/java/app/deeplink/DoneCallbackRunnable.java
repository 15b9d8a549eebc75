/*
 * Adapts a Kotlin one-argument function into an RxJava Action that reports completion with a
 * Boolean: kind 0 passes TRUE, and any other kind, negative numbers included, passes FALSE.
 */
package app.deeplink;

import io.reactivex.rxjava3.functions.Action;
import kotlin.jvm.functions.Function1;
import util.AppUtils;

public final class DoneCallbackRunnable implements Action {

    public final Function1 onDone;
    public final int kind;

    public DoneCallbackRunnable(Function1 onDone, int kind) {
        this.kind = kind;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Function1 onDone = this.onDone;
                AppUtils.checkNotNullParam(onDone, "$onDone");
                onDone.invoke(Boolean.TRUE);
                return;
            }
            default: {
                Function1 onDone = this.onDone;
                AppUtils.checkNotNullParam(onDone, "$onDone");
                // The callback is checked again on each run, so the same instance can be run more
                // than once.
                onDone.invoke(Boolean.FALSE);
            }
        }
    }
}
