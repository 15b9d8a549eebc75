/*
 * Callback contract for part chooser items added or removed; removal may pass null.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem

interface PartChooserItemListener {
    fun onItemAdded(partChooserItem: PartChooserItem)
    fun onItemRemoved(partChooserItem: PartChooserItem?)
}
