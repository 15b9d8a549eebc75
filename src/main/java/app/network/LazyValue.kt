package app.network

/** Lazy value + creator that can be cleared. */
open class LazyValue<T : Any>(
  creator: () -> T,
) {
  /**
   * Volatile, so a value set on one thread is visible to others.
   */
  @Volatile
  protected var value: T? = null

  open var creator: (() -> T)? = creator

  /** Access the value, lazily creating it if needed. */
  open fun get(): T =
    value ?: synchronized(this) {
      value ?: creator!!.invoke().also {
        value = it
        creator = null
      }
    }
}
