/*
 * Callback contract receiving the piece of furniture that was clicked.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.server.Furniture

interface FurnitureListener {
    fun onFurnitureClicked(furniture: Furniture)
}
