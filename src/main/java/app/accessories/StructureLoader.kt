/*
 * Turns structure rows from the cache into Structure objects and finishes their setup. toStructure
 * reads columns 0 to 14 into a temp data object and wraps it. loadStructure fetches one row by key
 * and passes it to toStructure. prepareStructures applies shades and accessories for a catalog,
 * then marks each structure's construction data ready.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Structure

/**
 * Loads [Structure] objects from database rows.
 */
internal class StructureLoader(
    instance: DataLayerRegistry,
) : Command(instance) {
    /**
     * Creates a [Structure] from the given [Row].
     */
    fun toStructure(
        row: Row,
        data: Structure.StructureTempData,
    ): Structure {
        data.id = row.getLong(0)
        data.name = row.getString(1)
        // Price and surface fall back to zero through getBigDecimalOrZero.
        data.price = row.getBigDecimalOrZero(2)
        data.catalogId = row.getInt(3)
        data.reference = row.getString(4)
        data.surface = row.getBigDecimalOrZero(5)
        // A blank style string maps to DEACTIVATED, and any other value goes through fromValue.
        // The rotation style below follows the same rule.
        data.shadeOpacityStyle =
            row.getString(6).let { raw ->
                if (raw.isBlank()) {
                    ShadeOpacityStyle.DEACTIVATED
                } else {
                    ShadeOpacityStyle.fromValue(raw)
                }
            }
        data.shadeRotationStyle =
            row.getString(7).let { raw ->
                if (raw.isBlank()) {
                    ShadeRotationStyle.DEACTIVATED
                } else {
                    ShadeRotationStyle.fromValue(raw)
                }
            }
        data.isRoom = row.getBoolean(8)
        data.support = Structure.supportFromDBFlag(row.getInt(9))
        data.transformations = row.getInt(10)
        data.isShelf = row.getBoolean(11)
        data.needsShelf = row.getBoolean(12)
        // Column 13 defaults to true through getBooleanOrTrue, unlike the other boolean columns.
        data.isIncludedInDimensions = row.getBooleanOrTrue(13)
        data.extendClickableArea = row.getBoolean(14)
        return Structure(data)
    }

    fun prepareStructures(
        structures: Collection<Structure>,
        catalog: Catalog,
    ) {
        // Shades and accessories are applied before setConstructionDataReady, so each structure is
        // marked ready only after both steps.
        instance.zoneData.applyShades(structures, catalog)
        instance.assemblyLocationData.applyAccessories(structures, catalog)
        for (structure in structures) {
            structure.setConstructionDataReady()
        }
    }

    fun loadStructure(structureId: Long): Structure? =
        instance.database
            .getCache()
            .structures()
            .findByKey(structureId)
            .use {
                // Only the first matching row is used. With no row the result is null, and use
                // closes the cursor in both cases.
                if (it.moveToNext()) {
                    toStructure(it, Structure.StructureTempData())
                } else {
                    null
                }
            }
}
