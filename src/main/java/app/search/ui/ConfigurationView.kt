/*
 * A BaseView that also hears SelectionTracker selections; openLink accepts a null link.
 */
package app.search.ui

import app.selection.SelectionTracker

interface ConfigurationView : BaseView, SelectionTracker.SelectionListener {
    fun init()
    fun openLink(link: String?)
    class VisibilityState {
        var enabled: Boolean = true
    }
}
