/*
 * Adapts a Kotlin Function1 to the RxJava Consumer and Function interfaces, forwarding each value
 * to it unchanged. As a Consumer, accept calls the function and drops its result; as a Function,
 * apply calls it and returns its result. The index field selects a switch case, but every case
 * makes the same call, including indexes with no label such as 19. The outcome therefore never
 * depends on the index.
 */
package app.fragments;

import kotlin.jvm.functions.Function1;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import util.AppUtils;

/**
 * Wraps one callback so it can serve as both an Consumer and an Function.
 */
final public class ConsumerAdapter implements Consumer, Function {

    /**
     * Runs the wrapped function for its side effect; whatever invoke returns is discarded, and any
     * exception thrown by the function passes to the caller.
     */
    @Override
    public void accept(Object value)
    {
        // Cases 0 to 18 and 20 to 28 are identical, and default does the same, so editing one case
        // changes behaviour only for that index.
        switch (index)
        {
            case 0:
                final Function1 tmp0 = function;
                // The null check on function runs at each call, not in the constructor.
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                tmp0.invoke(value);
                return;
            case 1:
                final Function1 tmp0_1 = function;
                AppUtils.checkNotNullParam(tmp0_1, "$tmp0");
                tmp0_1.invoke(value);
                return;
            case 2:
                final Function1 tmp0_2 = function;
                AppUtils.checkNotNullParam(tmp0_2, "$tmp0");
                tmp0_2.invoke(value);
                return;
            case 3:
                final Function1 tmp0_3 = function;
                AppUtils.checkNotNullParam(tmp0_3, "$tmp0");
                tmp0_3.invoke(value);
                return;
            case 4:
                final Function1 tmp0_4 = function;
                AppUtils.checkNotNullParam(tmp0_4, "$tmp0");
                tmp0_4.invoke(value);
                return;
            case 5:
                final Function1 tmp0_5 = function;
                AppUtils.checkNotNullParam(tmp0_5, "$tmp0");
                tmp0_5.invoke(value);
                return;
            case 6:
                final Function1 tmp0_6 = function;
                AppUtils.checkNotNullParam(tmp0_6, "$tmp0");
                tmp0_6.invoke(value);
                return;
            case 7:
                final Function1 tmp0_7 = function;
                AppUtils.checkNotNullParam(tmp0_7, "$tmp0");
                tmp0_7.invoke(value);
                return;
            case 8:
                final Function1 tmp0_8 = function;
                AppUtils.checkNotNullParam(tmp0_8, "$tmp0");
                tmp0_8.invoke(value);
                return;
            case 9:
                final Function1 tmp0_9 = function;
                AppUtils.checkNotNullParam(tmp0_9, "$tmp0");
                tmp0_9.invoke(value);
                return;
            case 10:
                final Function1 tmp0_10 = function;
                AppUtils.checkNotNullParam(tmp0_10, "$tmp0");
                tmp0_10.invoke(value);
                return;
            case 11:
                final Function1 tmp0_11 = function;
                AppUtils.checkNotNullParam(tmp0_11, "$tmp0");
                tmp0_11.invoke(value);
                return;
            case 12:
                final Function1 tmp0_12 = function;
                AppUtils.checkNotNullParam(tmp0_12, "$tmp0");
                tmp0_12.invoke(value);
                return;
            case 13:
                final Function1 tmp0_13 = function;
                AppUtils.checkNotNullParam(tmp0_13, "$tmp0");
                tmp0_13.invoke(value);
                return;
            case 14:
                final Function1 tmp0_14 = function;
                AppUtils.checkNotNullParam(tmp0_14, "$tmp0");
                tmp0_14.invoke(value);
                return;
            case 15:
                final Function1 tmp0_15 = function;
                AppUtils.checkNotNullParam(tmp0_15, "$tmp0");
                tmp0_15.invoke(value);
                return;
            case 16:
                final Function1 tmp0_16 = function;
                AppUtils.checkNotNullParam(tmp0_16, "$tmp0");
                tmp0_16.invoke(value);
                return;
            case 17:
                final Function1 tmp0_17 = function;
                AppUtils.checkNotNullParam(tmp0_17, "$tmp0");
                tmp0_17.invoke(value);
                return;
            case 18:
                final Function1 tmp0_18 = function;
                AppUtils.checkNotNullParam(tmp0_18, "$tmp0");
                tmp0_18.invoke(value);
                return;
            case 20:
                final Function1 tmp0_20 = function;
                AppUtils.checkNotNullParam(tmp0_20, "$tmp0");
                tmp0_20.invoke(value);
                return;
            case 21:
                final Function1 tmp0_21 = function;
                AppUtils.checkNotNullParam(tmp0_21, "$tmp0");
                tmp0_21.invoke(value);
                return;
            case 22:
                final Function1 tmp0_22 = function;
                AppUtils.checkNotNullParam(tmp0_22, "$tmp0");
                tmp0_22.invoke(value);
                return;
            case 23:
                final Function1 tmp0_23 = function;
                AppUtils.checkNotNullParam(tmp0_23, "$tmp0");
                tmp0_23.invoke(value);
                return;
            case 24:
                final Function1 tmp0_24 = function;
                AppUtils.checkNotNullParam(tmp0_24, "$tmp0");
                tmp0_24.invoke(value);
                return;
            case 25:
                final Function1 tmp0_25 = function;
                AppUtils.checkNotNullParam(tmp0_25, "$tmp0");
                tmp0_25.invoke(value);
                return;
            case 26:
                final Function1 tmp0_26 = function;
                AppUtils.checkNotNullParam(tmp0_26, "$tmp0");
                tmp0_26.invoke(value);
                return;
            case 27:
                final Function1 tmp0_27 = function;
                AppUtils.checkNotNullParam(tmp0_27, "$tmp0");
                tmp0_27.invoke(value);
                return;
            case 28:
                final Function1 tmp0_28 = function;
                AppUtils.checkNotNullParam(tmp0_28, "$tmp0");
                tmp0_28.invoke(value);
                return;
            // Default covers index 19, every index above 28 and every negative index.
            default:
                final Function1 tmp0_default = function;
                AppUtils.checkNotNullParam(tmp0_default, "$tmp0");
                tmp0_default.invoke(value);
                return;
        }
    }

    /**
     * Returns exactly what the function returns, so the adapter can serve as a mapping step with
     * no conversion of its own.
     */
    @Override
    public java.lang.Object apply(java.lang.Object value)
    {
        // Both branches make the same call; the index does not affect the mapping.
        switch (index)
        {
            case 0:
                final Function1 tmp0 = function;
                AppUtils.checkNotNullParam(tmp0, "$tmp0");
                return tmp0.invoke(value);
            default:
                final Function1 tmp0_1 = function;
                AppUtils.checkNotNullParam(tmp0_1, "$tmp0");
                return tmp0_1.invoke(value);
        }
    }

    /**
     * Both values are stored without checks; index only picks a switch case and never changes the
     * call that is made.
     */
    public ConsumerAdapter(Function1 function, int index)
    {
        this.index = index;
        this.function = function;
    }

    /**
     * The same function serves both accept and apply.
     */
    final public Function1 function;
    final public int index;
}
