/*
 * Callback contract receiving the menu item behind a widget event.
 */
package listeners

import app.menu.MenuItem2

interface WidgetListener {
    fun onWidgetEvent(item: MenuItem2)
}
