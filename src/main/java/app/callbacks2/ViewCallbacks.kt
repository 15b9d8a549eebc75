package app.callbacks2

import app.search.ui.SettingsListener

/**
 * Implementers handle refresh and dismiss and supply the settings listener.
 */
interface ViewCallbacks {
    fun onRefresh()
    fun onDismiss()
    fun getSettings(): SettingsListener
}
