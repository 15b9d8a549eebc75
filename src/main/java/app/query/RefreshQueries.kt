/*
 * Declares a single flush call that takes no arguments and returns nothing.
 */
package app.query

interface RefreshQueries {
    fun flush(): Unit
}
