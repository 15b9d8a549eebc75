package app.deeplink;

import app.configurator3.ScreenshotController;
import cf.f;
import ng.l_2;
import util.AppUtils;

/**
 * Has the same shape as ForwardingConsumer with one exception: kind 1 treats the value as an
 * error. Kinds 0 and 2 to 25, and any other value via default, forward the value unchanged.
 */
public final class CallbackConsumer implements f {

    public final l_2 callback;
    public final int kind;

    /**
     * The callback is not checked here. It is checked only when accept runs.
     */
    public CallbackConsumer(l_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            // The cast to Throwable fails with ClassCastException for any other value type. A null
            // value passes the cast and is left to the checkNotNull call that follows.
            case 1: {
                l_2 callback = this.callback;
                Throwable error = (Throwable) t;
                AppUtils.checkNotNullParam(callback, "$onError");
                AppUtils.checkNotNull(error, "it");
                callback.invoke(error);
                return;
            }
            case 2: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 3: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 4: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 5: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 6: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 7: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 8: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 9: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 10: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 11: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 12: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 13: {
                l_2 callback = this.callback;
                int i = ScreenshotController.state;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 14: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 15: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 16: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 17: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 18: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 19: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 20: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 21: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 22: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 23: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 24: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            case 25: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
                return;
            }
            // Catches negative kinds and kinds above 25. These forward the value unchanged like
            // the listed kinds.
            default: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(t);
            }
        }
    }
}
