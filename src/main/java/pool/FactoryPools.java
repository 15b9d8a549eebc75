/*
 * Builds object pools on top of androidx Pools that create objects on demand and reset them when
 * they come back. A FactoryPool takes objects from its backing pool, falls back to its Factory
 * when that pool is empty, and on release runs its Resetter before handing the object back.
 * Objects that implement Poolable carry a ReleaseState flag, which acquire clears and release
 * sets.
 */
package pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

public final class FactoryPools {

    /**
     * Shared resetter that leaves objects untouched; threadSafe always uses it, so pooled objects
     * keep their state between uses.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // NO_OP
        }
    };

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> threadSafe(final int maxPoolSize, @NonNull Factory<T> factory) {
        // SynchronizedPool guards acquire and release with a lock, so the pool can be shared
        // across threads; it keeps at most maxPoolSize idle objects.
        Pools.SynchronizedPool pool = new Pools.SynchronizedPool<T>(maxPoolSize);
        Resetter resetter = NO_OP_RESETTER;
        return new FactoryPool<>(pool, factory, resetter);
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Factory<T> factory;
        public final Pools.Pool<T> pool;
        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            Object acquired = pool.acquire();
            // An empty pool returns null, so a new instance is created; the pool size bounds only
            // idle objects, not how many are handed out.
            if (acquired == null) {
                acquired = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + acquired.getClass());
                }
            }
            // The cast to ReleaseState cannot fail for a non-null state, because PoolableBase's
            // private constructor leaves ReleaseState as its only subclass.
            if (acquired instanceof Poolable) {
                ((PoolableBase.ReleaseState) ((Poolable) acquired).getPoolState()).released = false;
            }
            return (T) acquired;
        }

        @Override
        public boolean release(@NonNull T instance) {
            if (instance instanceof Poolable) {
                ((PoolableBase.ReleaseState) ((Poolable) instance).getPoolState()).released = true;
            }
            // Reset runs before the object goes back, so the next acquire gets a reset object; the
            // released flag stays set even if the pool then refuses the object.
            resetter.reset(instance);
            // SimplePool returns false when it is already full, and the instance is then simply
            // dropped.
            return pool.release(instance);
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        public void reset(@NonNull T poolBuilder);
    }

    public interface Poolable {
        @NonNull
        public PoolableBase getPoolState();
    }
}
