/*
 * Turns one server accessory map into a single accessories row whose keys are the cache's column
 * names. Catalog-dependent fields are read from the view returned by fromCatalog(), and the rest
 * come straight from the raw map. Enum-like fields are normalized through safeFromValue, and
 * missing booleans get fixed defaults.
 */
package app.cache.accessories

import app.cache.tables.AbstractCacheTable
import app.flooring.ProductType
import app.network.PipeStrings
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder

object AccessoryRowMapper : (ValueMap) -> TableRows {
    override fun invoke(accessory: ValueMap): TableRows {
        val normalized = ValuesBuilder()
        val data = mutableListOf<ValuesBuilder>()

        // `mixed` is the map after fromCatalog(), and it supplies names, descriptions, prices,
        // dimensions and position. Flags, volume checker values and ids are read from `accessory`
        // itself.
        val mixed = with(AbstractCacheTable) { accessory.fromCatalog() }
        // A missing id makes this throw a NullPointerException, so a row without an id is never
        // produced.
        val id = accessory.getLongOrNull("id")!!

        normalized.longs["_id"] = id
        normalized.longs["p_type"] = accessory.getLongOrNull("product_type_id")
        normalized.putString("name", mixed.findString("name"))
        normalized.putString("e_name", mixed.findString("external_name"))

        normalized.putString("description", mixed.findString("description"))
        normalized.putString("c_desc", mixed.findString("commercial_description"))

        normalized.putString("t_desc", mixed.findString("technical_description"))
        normalized.putString("p_advantages", mixed.findString("product_advantages"))

        // Categories and config_choice are stored as normalized pipe lists. SearchIndexBuilder
        // later splits config_choice into the search table.
        normalized.putString(
            "categories",
            PipeStrings.normalizePipeList(
                accessory.getNonBlankString(
                    "categories",
                ),
            ),
        )

        normalized.doubles["price"] = mixed.findDouble("price")
        normalized.doubles["ecotax"] = mixed.findDouble("ecotax")
        normalized.doubles["vat"] = mixed.findDouble("vat")
        normalized.putString("ecom_c", mixed.findString("ecomobilier_code"))
        normalized.doubles["ecom"] = mixed.findDouble("ecomobilier")
        normalized.doubles["cost_p"] = mixed.findDouble("cost_price")
        normalized.doubles["st_p"] = mixed.findDouble("starting_price")
        normalized.doubles["st_em"] = mixed.findDouble("starting_ecomobilier")
        normalized.doubles["st_et"] = mixed.findDouble("starting_ecotax")
        normalized.doubles["st_pr_p"] = mixed.findDouble("starting_promo_price")
        normalized.longs["catalog_id"] = accessory.getLongOrNull("catalog_id")
        normalized.putString("reference", mixed.findString("reference"))
        normalized.putString(
            "internal_reference",
            accessory.getNonBlankString("internal_reference"),
        )
        normalized.putString(
            "config_choice",
            PipeStrings.normalizePipeList(mixed.findString("config_choice")),
        )
        normalized.doubles["surface"] = accessory.getDouble("surface")
        // A missing value defaults to DEACTIVATED. Parsing it and writing its serverValue back
        // stores only values safeFromValue accepts.
        normalized.putString(
            "opacity_style",
            ShadeOpacityStyle.safeFromValue(
                accessory.getStringOrDefault(
                    "blackout_support",
                    ShadeOpacityStyle.DEACTIVATED.serverValue(),
                ),
            ).serverValue(),
        )
        normalized.putString(
            "rotation_style",
            ShadeRotationStyle.safeFromValue(
                accessory.getStringOrDefault(
                    "shade_rotation",
                    ShadeRotationStyle.DEACTIVATED.serverValue(),
                ),
            ).serverValue(),
        )
        // Written as a boolean even though the column is declared VARCHAR. databaseResultFor reads
        // it back as BOOLEAN.
        normalized.booleans["incremental_anchor_id"] =
            accessory.getBooleanOrDefault("incremental_anchor_id", false)
        normalized.doubles["x"] = mixed.findDouble("x")
        normalized.doubles["y"] = mixed.findDouble("y")
        normalized.doubles["z"] = mixed.findDouble("z")
        normalized.doubles["volume_checker_x"] = accessory.getDouble("volumechecker_x")
        normalized.doubles["volume_checker_y"] = accessory.getDouble("volumechecker_y")
        normalized.doubles["volume_checker_z"] = accessory.getDouble("volumechecker_z")
        normalized.doubles["volume_checker_offset_x"] = accessory.getDouble("volumechecker_offset_x")
        normalized.doubles["volume_checker_offset_y"] = accessory.getDouble("volumechecker_offset_y")
        normalized.doubles["volume_checker_offset_z"] = accessory.getDouble("volumechecker_offset_z")
        // Position falls back to 0 when absent, which matters for the POSITION sort order.
        normalized.ints["position"] = mixed.getPositionOrZero()
        normalized.putString("family", mixed.findTrimmedString("family"))
        normalized.putString("subfamily", mixed.findTrimmedString("subfamily"))
        normalized.putString(
            "classifier",
            ProductType.safeFromValue(accessory.getNonBlankString("classifier")).serverValue,
        )
        normalized.booleans["is_modular"] = accessory.getBooleanOrDefault("is_modular", false)
        normalized.booleans["is_empty"] = accessory.getBooleanOrDefault("is_empty", false)
        // Unlike is_modular and is_empty, these flags default to true when the server omits them.
        normalized.booleans["is_business"] = accessory.getBooleanOrDefault("is_business_item", true)
        normalized.putString("m_name", mixed.findString("mirrored_name"))
        normalized.putString("m_c_ref", mixed.findString("mirrored_client_reference"))
        normalized.booleans["v_in_r"] = accessory.getBooleanOrDefault("is_visible_in_recap", true)
        normalized.putString("ref_pattern", mixed.findString("reference_pattern"))
        normalized.booleans["incl_in_dim"] =
            accessory.getBooleanOrDefault("included_in_dimensions", true)
        normalized.doubles["weight"] = mixed.findDouble("weight")
        // ext_clic and is_select are always written false for new rows.
        normalized.booleans["ext_clic"] = false
        normalized.booleans["is_select"] = false

        data.add(normalized)
        // The result always holds exactly one row, for the accessories table.
        return TableRows("accessories", data)
    }
}
