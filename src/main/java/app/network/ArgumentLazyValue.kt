/*
 * Builds a value once from the first argument passed to get; later calls return that cached value
 * and ignore their argument.
 */
package app.network

open class ArgumentLazyValue<T : Any, A : Any>(
  creator: (A) -> T,
) {
  @Volatile
  protected var value: T? = null

  private var creator: ((A) -> T)? = creator

  /** Access the value, lazily creating it if needed. */
  open fun get(arg: A): T =
    value ?: synchronized(this) {
      value ?: (
        creator!!.invoke(
          arg,
        )
      ).also {
        value = it
        // Releases the creator and what it captures; later calls find value set before they reach
        // creator!!.
        creator = null
      }
    }
}
