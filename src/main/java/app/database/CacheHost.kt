/*
 * Extends LocalHost with a version-pair check and a creation hook.
 */
package app.database

import app.localdb.LocalHost

interface CacheHost : LocalHost {
    fun accepts(oldVersion: Int, newVersion: Int): Boolean
    fun onCreate()
}
