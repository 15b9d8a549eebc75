/*
 * Turns one configuration into a single products row holding its identity, quantity and first
 * furniture photo, the furniture and total prices split from their ecotax, and lists of accessory
 * and shade parts. The companion helpers clamp prices, choose which parts to show and map each
 * part with the same price and ecotax split.
 */
package com.talrerel.quadenix.core.model.objects.server.upload

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import java.math.BigDecimal

class QuoteSpiConfiguration(
    configuration: Configuration
) : ConfigurationQuote(configuration, 1) {

    /**
     * Rows from several configurations merge under this key in Quote.toSimpleMap.
     */
    override fun attributeName(): String = "products"

    override fun toSimpleMaps(): MutableList<MutableMap<String, Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["reference"] = configuration.reference()
        map["name"] = configuration.name()
        map["quantity"] = quantity
        configuration.furniture().photos().firstOrNull()?.url()?.let { photoURL ->
            map["photo_url"] = photoURL
        }
        val furniture = configuration.furniture()
        val furnitureEcotax = furniture.ecotax()
        val furniturePrice = furniture.price()
        // Prices are sent net of ecotax, and the ecotax is sent as its own field.
        map["base_price"] = priceWithoutEcotax(furniturePrice, furnitureEcotax)
        map["base_ecotax"] = furnitureEcotax
        val configurationEcotax = configuration.ecotax()
        val configurationPrice = configuration.price()
        map["total_price"] = priceWithoutEcotax(configurationPrice, configurationEcotax)
        map["total_ecotax"] = configurationEcotax
        val accessories: List<MutableMap<String, Any>> = configuration.accessories().values
            .filter { shouldDisplayPart(it) }
            .map { getPartMap(it) }
        val shades: List<MutableMap<String, Any>> = configuration.shades().values
            .filter { shouldDisplayPart(it) }
            .map { getPartMap(it) }
        map["accessories"] = accessories
        map["shades"] = shades
        return mutableListOf(map)
    }

    companion object {

        /**
         * Subtracts the ecotax and floors the result at zero: price 100 with ecotax 2 gives 98,
         * and price 10 with ecotax 12 gives 0, not -2.
         */
        private fun priceWithoutEcotax(price: BigDecimal, ecotax: BigDecimal): BigDecimal {
            return price.subtract(ecotax).let { priceWithoutEcotax ->
                if (priceWithoutEcotax < BigDecimal.ZERO) BigDecimal.ZERO else priceWithoutEcotax
            }
        }


        private fun getPartMap(part: BasePart<*, *>): MutableMap<String, Any> {
            val partMap: MutableMap<String, Any> = LinkedHashMap()
            partMap["reference"] = part.reference()
            partMap["name"] = part.name()
            part.photo()?.url()?.run { partMap["photo_url"] = this }

            val partEcotax = part.ecotax()
            val partPrice = part.price()
            partMap["price"] = priceWithoutEcotax(partPrice, partEcotax)
            partMap["ecotax"] = partEcotax
            // A part without a parent target gets an empty target name.
            partMap["target"] = part.parentTarget<BaseTarget>()?.name() ?: ""
            return partMap
        }

        private fun shouldDisplayPart(part: BasePart<*, *>): Boolean {
            val overridableAttribute = part.parentTarget<BaseTarget>()?.let { parentTarget ->
                parentTarget.overridable()
            }
            // Comparing with true treats a missing target like a non-overridable one, so such a
            // part shows only if it costs more than zero, while a free part on an overridable
            // target still shows.
            return overridableAttribute == true || part.price() > BigDecimal.ZERO
        }
    }
}
