/*
 * Adds two Long values as a reusable function; overflow wraps silently.
 */
package app.dbcache

object LongSum : (Long, Long) -> Long {
    override fun invoke(summed: Long, current: Long): Long = (summed + current);
}
