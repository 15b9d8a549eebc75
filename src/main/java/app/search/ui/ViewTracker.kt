/*
 * Returns a mutable set of Views, collects an input view and untracks one.
 */
package app.search.ui

import android.view.View

interface ViewTracker {
    fun getViews(): MutableSet<View>
    fun collectInputView(view: View)
    fun untrackView(view: View)
}
