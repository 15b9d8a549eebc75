/*
 * Turns one catalog record into a one-row batch for the "shades" table. Each output key matches a
 * column that ShadeTable.create declares. Some values are read straight from the incoming map, and
 * the rest come from the row that BaseTable.fromCatalog derives from it. ShadeTable.execute sends
 * every streamed record through this object.
 */
package app.cache.accessories

import app.cache.tables.BaseTable
import app.flooring.ShadeType
import app.network.normalizePipes
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder

/**
 * Implementing the function type lets the object be handed directly to Flowable.map, with no
 * wrapper lambda.
 */
object ShadeMapper : (ValueMap) -> TableRows {
    override fun invoke(shade: ValueMap): TableRows {
        with(ValuesBuilder()) {
            val row = BaseTable.fromCatalog(shade)
            // The record's "id" becomes the table's primary key "_id", which every join in
            // ShadeTable matches on.
            longs.put("_id", shade.getLongOrNull("id"))
            longs.put("s_type", shade.getLongOrNull("shade_type_id"))
            putString("name", row.findString("name"))
            putString("e_name", row.findString("external_name"))
            doubles.put("price", row.findDouble("price"))
            doubles.put("cost_p", row.findDouble("cost_price"))
            longs.put("catalog_id", shade.getLongOrNull("catalog_id"))
            putString("reference", row.findString("reference"))
            putString("internal_reference", shade.getNonBlankString("internal_reference"))
            // The stored config_choice is what ShadeTable.clearCache passes on to rebuild
            // shades_cc_search. Like categories, it goes through normalizePipes before it is
            // stored.
            putString("config_choice", row.findString("config_choice").normalizePipes())
            putString("description", row.findString("description"))
            doubles.put("surface", shade.getDoubleOrNull("surface"))
            putString("unit", row.findString("unit"))
            putString("categories", row.findString("categories").normalizePipes())
            ints.put("position", row.getPositionOrZero())
            putString("family", row.findTrimmedString("family"))
            putString("subfamily", row.findTrimmedString("subfamily"))
            // The raw classifier text is not stored; it is resolved through
            // ShadeType.safeFromValue, and that type's serverValue is written instead.
            putString("classifier", ShadeType.safeFromValue(shade.getNonBlankString("classifier")).serverValue)
            // A record that omits is_business_item or is_visible_in_recap is stored with the flag
            // set to true.
            booleans.put("is_business", shade.getBooleanOrDefault("is_business_item", true))
            putString("ref_pattern", row.findString("reference_pattern"))
            booleans.put("v_in_r", shade.getBooleanOrDefault("is_visible_in_recap", true))
            // Each call yields exactly one row, tagged with the target table name.
            return TableRows("shades", arrayListOf(this))
        }
    }
}
