/*
 * Callback contract receiving a part chooser category result, which may be null.
 */
package listeners

import app.configurator3.PartChooser

interface ResultListener {
    fun onResultReceived(category: PartChooser.ChooserCategory?)
}
