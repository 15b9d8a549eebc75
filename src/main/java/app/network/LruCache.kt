package app.network

class LruCache<KEY, CONTENT : Any>(
  private val maxSize: Int,
) {
  private val values: MutableMap<KEY, CONTENT> = mutableMapOf()

  /**
   * Access-ordered, so the eldest entry is the least recently used. A negative maxSize throws
   * here.
   */
  private val accessOrder: MutableMap<KEY, Boolean> =
    object : LinkedHashMap<KEY, Boolean>(
      maxSize,
      0.75f,
      true,
    ) {
      // Also trims values, so both maps keep the same keys. With maxSize 2, put a, put b, get a,
      // put c evicts b.
      override fun removeEldestEntry(eldest: MutableMap.MutableEntry<KEY, Boolean>): Boolean {
        val shouldRemove: Boolean = super.size > maxSize
        if (shouldRemove) {
          this@LruCache.values.remove(eldest.key)
        }
        return shouldRemove
      }
    }

  /** Get a value for a key, updating its access order if present. */
  operator fun get(key: KEY): CONTENT? {
    // Update access order
    accessOrder[key]
    return values[key]
  }

  fun clear() {
    accessOrder.clear()
    values.clear()
  }

  @Suppress("UNCHECKED_CAST")
  fun getOrPut(
    key: KEY,
    defaultValue: () -> CONTENT,
  ): CONTENT =
    if (key !in values) {
      val value = defaultValue()
      put(key, value)
      value
    } else {
      get(key) as CONTENT
    }

  fun remove(key: KEY): CONTENT? {
    accessOrder.remove(key)
    return values.remove(key)
  }

  /** Put a value for a new or existing key, updating its access order */
  fun put(
    key: KEY,
    value: CONTENT,
  ) {
    // Written first, so an eviction caused by the next line sees both maps holding key. With
    // maxSize 0, the value is dropped at once.
    values[key] = value
    accessOrder[key] = true
  }
}
