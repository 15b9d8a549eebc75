/*
 * Holds the pool state of a Poolable object; ReleaseState tracks release so code can reject use
 * after the object has gone back to its pool.
 */
package pool;

public abstract class PoolableBase {
    /**
     * Private, so ReleaseState is the only possible subclass.
     */
    private PoolableBase() {}

    public static final class ReleaseState extends PoolableBase {
        /**
         * volatile so that a release on one thread is seen by assertNotReleased on another.
         */
        public volatile boolean released;

        public final void assertNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
