package app.util

/** This hash combined with item's hash, as DateUtils.combineHash does. */
fun Int.combineHash(item: Any?): Int = DateUtils.combineHash(this, item)

/** Equality that accepts null on either side. */
fun Any?.equalsNullable(other: Any?): Boolean = DateUtils.equalsNullable(this, other)
