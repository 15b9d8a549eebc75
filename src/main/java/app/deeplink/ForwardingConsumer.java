package app.deeplink;

import app.configurator3.ScreenshotController;
import cf.f;
import ng.l_2;
import util.AppUtils;

/**
 * Hands each value to a single callback. The kind is fixed at construction and only picks a switch
 * branch. Kinds 0 to 24, and every other value via default, all forward the value unchanged.
 * Editing one branch therefore changes only consumers built with that kind.
 */
public final class ForwardingConsumer implements f {

    public final l_2 callback;
    public final int kind;

    /**
     * The callback is not checked at construction. It is checked only when accept runs.
     */
    public ForwardingConsumer(l_2 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }


    /**
     * The value is passed on with no null check or cast, so a null value reaches the callback as
     * it is.
     */
    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 1: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 2: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 3: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 4: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 5: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 6: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 7: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 8: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 9: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 10: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 11: {
                l_2 callback = this.callback;
                int i = ScreenshotController.state;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 12: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 13: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 14: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 15: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 16: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 17: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 18: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 19: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 20: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 21: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 22: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 23: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            case 24: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
                return;
            }
            // Catches negative kinds and kinds above 24. These behave exactly like the listed
            // kinds.
            default: {
                l_2 callback = this.callback;
                AppUtils.checkNotNullParam(callback, "$tmp0");
                callback.invoke(value);
            }
        }
    }
}
