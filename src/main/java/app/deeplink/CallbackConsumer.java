/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer, so each value a stream emits is
 * handed straight to that function. The kind number fixed at construction picks the switch branch
 * in accept. Kind 1 treats the value as a Throwable and checks it before passing it on. Every
 * other kind, including numbers outside 0 to 25, forwards the value unchanged. Both fields are
 * final and set once, so an instance holds no changing state and the same object can receive any
 * number of values.
 */
package app.deeplink;

import app.configurator3.ScreenshotController;
import io.reactivex.rxjava3.functions.Consumer;
import kotlin.jvm.functions.Function1;
import util.AppUtils;

public final class CallbackConsumer implements Consumer {

    /**
     * The function that receives each value. It is handed to AppUtils.checkNotNullParam on every
     * call to accept rather than once in the constructor, so a null stored here is only reached
     * when a value arrives.
     */
    public final Function1 callback;
    /**
     * Branch selector for accept: 1 is the error path, while 0, 2 to 25, negative numbers and
     * anything above 25 all run the same forwarding code.
     */
    public final int kind;

    /**
     * Stores both arguments as given with no checks, so a null callback or an unexpected kind is
     * accepted here.
     */
    public CallbackConsumer(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object t) {
        // Each branch acts only through the callback's side effects; whatever invoke returns is
        // dropped, since accept returns void.
        switch (this.kind) {
            case 0: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 1: {
                Function1 callback = this.callback;
                // The cast runs before any check, so a non-Throwable value reaching kind 1 throws
                // ClassCastException before the callback is looked at. A null value passes the
                // cast and is then given to AppUtils.checkNotNull.
                Throwable error = (Throwable) t;
                AppUtils.checkNotNullParam(callback, "$onError");
                AppUtils.checkNotNull(error, "it");
                // Only this branch passes the value through AppUtils.checkNotNull before invoking.
                // The other branches hand a null value to the callback without this class checking
                // it.
                callback.invoke(error);
                return;
            }
            case 2: {
                Function1 callback = this.callback;
                // Same steps as kinds 0 and 3 to 25: check the callback, then invoke it with the
                // value as received.
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 3: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 4: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 5: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 6: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 7: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 8: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 9: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 10: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 11: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 12: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 13: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 14: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 15: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 16: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 17: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 18: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 19: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 20: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 21: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 22: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 23: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 24: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 25: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            // Catches every kind not listed above, such as 26 or -1. As the last branch it needs
            // no return.
            default: {
                Function1 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
            }
        }
    }
}
