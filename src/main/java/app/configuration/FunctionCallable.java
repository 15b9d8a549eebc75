/*
 * Wraps a no-argument function as a Callable so it can be run wherever a Callable is expected.
 * Each call invokes the function once and casts its result according to resultKind.
 */
package app.configuration;

import app.configurator4.ConfiguratorPresenter;
import util.AppUtils;

import java.util.List;
import java.util.concurrent.Callable;
import kotlin.jvm.functions.Function0;

public final class FunctionCallable implements Callable {
    public final int resultKind;
    public final Function0 function;

    public FunctionCallable(Function0 function, int resultKind) {
        this.resultKind = resultKind;
        this.function = function;
    }

    @Override
    public final Object call() {
        switch (this.resultKind) {
            // Kind 0 expects the function to return a List, and any other kind expects
            // kotlin.Unit. A non-null result of another type fails the cast with
            // ClassCastException, while a null result passes either cast.
            case 0:
                Function0 listFunction = this.function;
                AppUtils.checkNotNullParam(listFunction, "$tmp0");
                return (List) listFunction.invoke();
            default:
                Function0 resultFunction = this.function;
                ConfiguratorPresenter.ToolboxFilter toolboxFilter = ConfiguratorPresenter.ToolboxFilter;
                AppUtils.checkNotNullParam(resultFunction, "$tmp0");
                return (kotlin.Unit) resultFunction.invoke();
        }
    }
}
