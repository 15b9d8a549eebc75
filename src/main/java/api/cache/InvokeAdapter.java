package api.cache;

import app.dbcache.CacheDatabase;
import cf.c_2;
import ng.p_2;

public final class InvokeAdapter implements c_2 {

	public final int kind;
	public final p_2 function;

	@Override
	public final Object e(Object first, Object second) {
		// Any kind other than 0 casts the first argument to Long, so anything else there throws
		// ClassCastException.
		switch (this.kind) {
			case 0:
				return this.function.invoke(first, second);
			default:
				Long timestamp = (Long) first;
				String serverKey = CacheDatabase.cachedServerKey;
				return this.function.invoke(timestamp, second);
		}
	}

	public InvokeAdapter(p_2 function, int kind) {
		this.kind = kind;
		this.function = function;
	}
}
