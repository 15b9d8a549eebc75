/*
 * Wraps a Kotlin Function2 so it can be used as an RxJava BiFunction, with both arguments and the
 * result untyped. Whatever value holds, apply checks function with AppUtils.checkNotNullParam and
 * returns function.invoke(x, y) unchanged.
 */
package app.configurator3;

import kotlin.jvm.functions.Function2;

import util.AppUtils;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Adapts a Function2 to BiFunction; apply returns function.invoke(x, y).
 */
public final class BiFunctionAdapter implements BiFunction {

    @Override
    public Object apply(Object x, Object y) {
    	Object obj;
    	if (this.value == 0) {
	        AppUtils.<Function2>checkNotNullParam(this.function, "$tmp0");
	        obj = this.function.invoke(x, y);
    	}
    	else {
    		if (this.value == 1) {
		        AppUtils.<Function2>checkNotNullParam(this.function, "$tmp0");
		        obj = this.function.invoke(x, y);
    		}
    		else {
		        AppUtils.<Function2>checkNotNullParam(this.function, "$tmp0");
		        obj = this.function.invoke(x, y);
    		}
    	}
    	return obj;
    }

    public BiFunctionAdapter(Function2 function, int value) {
    	this.function = function;
    	this.value = value;
    }
    
    /**
     * Set once in the constructor and read by apply on every call, so one adapter can be reused
     * for many argument pairs.
     */
    public final Function2 function;
    public final int value;
}
