package app.lazy

/** Values computed on first use. */
object LazyFactory {

    /** A value computed by initializer on first access, once, thread-safely. */
    @JvmStatic
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(initializer)
}
