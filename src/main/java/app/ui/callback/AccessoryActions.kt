/*
 * Declares callbacks that add, remove, update or clear Accessory items and take a
 * ProjectController loading result; updates name the target by id.
 */
package app.ui.callback

import app.caldaro.ProjectController
import com.talrerel.quadenix.core.model.objects.server.Accessory

interface AccessoryActions {
    fun addAccessory(accessory: Accessory)

    fun removeAccessory(accessory: Accessory)

    fun updateAccessory(id: Long, accessory: Accessory)

    fun handleResult(item: ProjectController.LoadingItem)

    fun clearAccessories()
}
