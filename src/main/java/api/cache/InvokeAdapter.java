/*
 * Adapts a Kotlin two-argument function to RxJava's BiFunction and passes both arguments on
 * unchanged; for any kind other than 0 the first argument is cast to Long first, so a non-Long
 * value throws ClassCastException.
 */
package api.cache;

import app.dbcache.CacheDatabase;
import io.reactivex.rxjava3.functions.BiFunction;
import kotlin.jvm.functions.Function2;

public final class InvokeAdapter implements BiFunction {

	public final int kind;
	public final Function2 function;

	@Override
	public final Object apply(Object first, Object second) {
		switch (this.kind) {
			case 0:
				return this.function.invoke(first, second);
			default:
				Long timestamp = (Long) first;
				String serverKey = CacheDatabase.cachedServerKey;
				return this.function.invoke(timestamp, second);
		}
	}

	public InvokeAdapter(Function2 function, int kind) {
		this.kind = kind;
		this.function = function;
	}
}
