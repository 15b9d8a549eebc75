/*
 * Two callbacks: one after a refresh, one to hide the implementer.
 */
package app.search.ui

interface Refreshable {
    fun onRefreshed()
    fun hide()
}
