/*
 * Callback contract through which one implementer hears every furniture and configuration event;
 * each method gets the affected object, some with an extra value.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture

interface FurnitureEventListener {
    fun onCaptureSaved(capture: ServerCapture)
    fun onFurnitureOpened(furniture: Furniture)
    /**
     * context is a free string passed alongside the changed configuration.
     */
    fun onConfigurationChanged(configuration: Configuration, context: String)
    fun onFurnitureToggled(furniture: Furniture, toggled: Boolean)
    fun onConfigurationSaved(configuration: Configuration)
    /**
     * The changed field arrives as a name and value pair, both strings.
     */
    fun onFurnitureUpdated(furniture: Furniture, name: String, value: String)
    fun onFurnitureDeleted(furniture: Furniture)
    fun onFurnitureFlagged(furniture: Furniture, flag: Boolean)
}
