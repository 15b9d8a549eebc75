/*
 * Declares shade deletion by id or by key, searches by sets of name and reference hints, and a
 * clearing call. It also declares getPending, which returns a list of deferred Row producers.
 */
package app.query

import app.data.row.Row

interface ShadeQueries {
    fun deleteByIds(id: Long): Unit

    fun deleteByKeys(key: Long): Unit

    fun searchShades(nameHints: Set<String>, refHints: Set<String>): Row

    fun getPending(): List<() -> Row>

    /**
     * Every parameter has a default, so calling it with no arguments is legal.
     */
    fun databaseResultFor(nameHints: Set<String> = emptySet(), refHints: Set<String> = emptySet(), filterIds: Set<Long> = emptySet(), hint: String? = null, hasChildren: Boolean? = null, allIds: Set<Long>? = null, withIds: Set<Long>? = null): Row

    fun clearShades(): Unit

    fun searchShadesByFlag(nameHints: Set<String>, refHints: Set<String>, allKp: Boolean): Row
}
