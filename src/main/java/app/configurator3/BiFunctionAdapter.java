package app.configurator3;

import lambdas.BinaryFunction;

import util.AppUtils;

import functions.Combiner;

/**
 * Adapts a BinaryFunction to Combiner; apply returns function.invoke(x, y).
 */
public final class BiFunctionAdapter implements Combiner {

    @Override
    public Object apply(Object x, Object y) {
    	Object obj;
    	// All three branches make the same call, so value does not change the result; any value
    	// other than 0 or 1 takes the last branch.
    	if (this.value == 0) {
    		BinaryFunction tmp = this.function;
	        AppUtils.<BinaryFunction>checkNotNullParam(tmp, "$tmp0");
	        obj = tmp.invoke(x, y);
    	}
    	else {
    		if (this.value == 1) {
		        BinaryFunction tmp = this.function;
		        AppUtils.<BinaryFunction>checkNotNullParam(tmp, "$tmp0");
		        obj = tmp.invoke(x, y);
    		}
    		else {
		        BinaryFunction tmp = this.function;
		        AppUtils.<BinaryFunction>checkNotNullParam(tmp, "$tmp0");
		        obj = tmp.invoke(x, y);
    		}
    	}
    	return obj;
    }

    public BiFunctionAdapter(BinaryFunction function, int value) {
    	this.function = function;
    	this.value = value;
    }
    
    public final BinaryFunction function;
    public final int value;
}
