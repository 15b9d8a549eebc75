/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer that forwards every emitted value
 * unchanged. Although accept switches on the kind number set at construction, all branches (kinds
 * 0 to 24 and the default) run the same two steps, so the value of kind never changes the outcome.
 * No branch casts or checks the value itself, so null values and values of any type reach the
 * callback as they are. Only the callback is passed to AppUtils.checkNotNullParam before each
 * call.
 */
package app.deeplink;

import app.configurator3.ScreenshotController;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;
import util.AppUtils;

public final class ForwardingConsumer implements Consumer {

    /**
     * Receives each value passed to accept. It is not checked when stored, only on each call to
     * accept.
     */
    public final Function1 callback;
    /**
     * Selects a switch branch in accept. Any int is allowed: 25 and above, or anything below 0,
     * falls to the default branch, which behaves like the rest.
     */
    public final int kind;

    /**
     * Assigns both fields with no validation. Since both are final, an instance cannot be pointed
     * at another function after construction.
     */
    public ForwardingConsumer(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }


    /**
     * Called for each value. Exceptions thrown by the callback propagate out of accept to the
     * caller, because nothing here catches them.
     */
    @Override
    public final void accept(Object value) {
        // Each case copies the field to a local, checks it, invokes it and returns. The return
        // only ends the switch, since accept has nothing to give back.
        switch (this.kind) {
            case 0: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                // Whatever invoke returns is discarded; only the callback's side effects matter.
                callback.invoke(value);
                return;
            }
            case 1: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                // Identical to kind 0. A change to one branch must be repeated in every other
                // branch, including the default, to keep all kinds alike.
                callback.invoke(value);
                return;
            }
            case 2: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 3: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 4: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 5: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 6: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 7: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 8: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 9: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 10: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 11: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 12: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 13: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 14: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 15: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 16: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 17: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 18: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 19: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 20: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 21: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 22: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 23: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 24: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            // Reached by kind 25 and any other unlisted number. Being last, it ends without a
            // return.
            default: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                // Invoked even when value is null, as in every other branch here.
                callback.invoke(value);
            }
        }
    }
}
