/*
 * Writes quote data to JsonWriter2, with kind choosing the shape of the output. PROJECT_RECAP
 * writes a recap's reference and quantity, then hands its accessory parts to ACCESSORY and its
 * shade parts to PART. Those two write each part's reference, name, quantity and target name.
 */
package app.quote

import app.functional.BiConsumer
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Zone
import json.JsonWriter2

class QuoteFieldWriter(val kind: Int) : BiConsumer<JsonWriter2, Any?> {

    /**
     * The value is cast without a check, so a value of the wrong type for kind throws
     * ClassCastException.
     */
    override fun accept(output: JsonWriter2, value: Any?) {
        when (kind) {
            0 -> {
                val writer = output as JsonWriter2
                val view = value as ProjectRecapView
                val code = QuoteController.DEFAULT_CODE
                writer.writeString("reference", view.configuration.reference())
                writer.writeInteger("quantity", view.quantity)
                // Items are split by type, and items of any other type are not written.
                val accessories = view.items.filter { it.type == ConfigurationViewType.ACCESSORY }.map { it as ConfigurationViewPart }
                val shades = view.items.filter { it.type == ConfigurationViewType.SHADE }.map { it as ConfigurationViewPart }
                // Accessories use a separate writer; shades are written as plain parts
                writer.writeArray("accessories", accessories, ACCESSORY)
                writer.writeArray("shades", shades, PART)
            }
            else -> {
                val writer = output as JsonWriter2
                val part = value as ConfigurationViewPart
                val code = QuoteController.DEFAULT_CODE
                val basePart = part.part
                writer.writeString("reference", basePart.reference())
                writer.writeString("name", basePart.name())
                writer.writeString("description", basePart.name())
                writer.writeInteger("quantity", part.displayedQuantity())
                // For PART the parent target must be a Zone or null, or the cast throws; ACCESSORY
                // accepts any BaseTarget.
                val target: BaseTarget? = if (kind == 1) basePart.parentTarget() as Zone? else basePart.parentTarget()
                // A missing target is written as an empty string rather than left out.
                writer.writeString("target", target?.name() ?: "")
            }
        }
    }

    companion object {
        /**
         * Kind 0 writes recaps; every other kind takes the part branch.
         */
        val PROJECT_RECAP = QuoteFieldWriter(0)
        val PART = QuoteFieldWriter(1)
        /** Writes an accessory part: its target is the location it sits on, not a zone. */
        val ACCESSORY = QuoteFieldWriter(2)
    }
}
