/*
 * Row mapper for findAccessories. It reads each row into an Accessory through the loader's
 * readAccessory, with no relationship id and with the level and anchor suffix of the given
 * location. The location is nullable in the constructor but must be set, since it is dereferenced
 * with !!.
 */
package app.accessories

import app.data.row.Row
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory

internal class PartAccessoryMapper(
    private val owner: AccessoryLoader,
    private val configuration: Configuration,
    private val location: PartInstance.PartLocation?,
    private val data: Accessory.AccessoryTempData
) : (Row) -> Accessory {
    override fun invoke(row: Row): Accessory {
        return owner.`readAccessory`(
            row,
            configuration,
            null as Long?,
            location!!.`level`,
            location.`firstTargetAsAnchor`().`suffix`(),
            data
        )
    }
}
