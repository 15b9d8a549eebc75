/*
 * Callback contract receiving the setting item whose selection changed.
 */
package listeners

import app.cache.listener.SettingItem

interface SelectionListener {
    fun onSelectionChanged(setting: SettingItem)
}
