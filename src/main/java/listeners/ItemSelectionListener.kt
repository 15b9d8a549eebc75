/*
 * Callback contract receiving the menu item that was selected.
 */
package listeners

import app.configurator.menu.MenuItem2

interface ItemSelectionListener {
    fun onSelect(item: MenuItem2)
}
