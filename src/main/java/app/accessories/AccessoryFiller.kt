/*
 * Acts as a batch callback: each list it receives goes to the owning loader's fillAccessories,
 * with the catalog and fill mode fixed at construction.
 */
package app.accessories

import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.enums.FillMode

internal class AccessoryFiller(
    private val owner: AccessoryLoader,
    private val catalog: Catalog,
    private val fillMode: FillMode
) : (List<Accessory>) -> Unit {
    override fun invoke(accessories: List<Accessory>) {
        owner.`fillAccessories`(accessories, catalog, fillMode)
    }
}
