/*
 * Callback contract for config rows moved or inserted at a slot, and slot items changed or
 * removed.
 */
package listeners

import app.project.sort.ConfigRow
import app.project.sort.ProjectRowItem

interface PartSlotListener {
    fun onPartMoved(part: ConfigRow, slot: Int)
    fun onPartInserted(part: ConfigRow, slot: Int)
    fun onSlotChanged(slot: ProjectRowItem, position: Int)
    fun onSlotRemoved(slot: ProjectRowItem, position: Int)
}
