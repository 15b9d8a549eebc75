/*
 * Writes one configuration as a JSON object. Its id is taken from the IdSequence shared across the
 * whole export, not from the configuration itself. Furniture and theme ids appear only when
 * furniture is set, and parametric sizes only for parametric configurations. Accessories and
 * shades are always written as arrays through their part serializers.
 */
package project.export

import app.functional.BiConsumer
import util.DateFormatter
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyTheme
import com.talrerel.quadenix.core.model.objects.server.Theme
import json.JsonWriter2 as JsonWriter

internal class ConfigurationSerializer(private val configurationIds: IdSequence) :
    BiConsumer<JsonWriter, Configuration> {
    override fun accept(jsonWriter: JsonWriter, configuration: Configuration) {
        // Post-increment writes the current value and then advances the shared sequence. For
        // example, a sequence at 3 writes 3 and moves to 4, so each configuration in one export
        // gets a distinct id.
        jsonWriter.writeLong("id", configurationIds.nextId++)
        jsonWriter.writeString("date", DateFormatter.format(configuration.creationDate))
        jsonWriter.writeObject(
            "furniture_transformations",
            configuration.transformations(),
            TransformationSerializer()
        )
        if (configuration.hasFurniture()) {
            jsonWriter.writeLong("furniture_id", configuration.furniture().id())
            // The theme ids are nullable: with no loaded theme the safe call yields null, and that
            // null is what reaches writeLong.
            jsonWriter.writeLong(
                "dressing_theme_id",
                (configuration.themeInstance().lastLoadedTheme() as Theme?)?.id()
            )
            jsonWriter.writeLong(
                "assembly_theme_id",
                (configuration.assemblyThemeInstance().lastLoadedTheme() as AssemblyTheme?)?.id()
            )
        }
        // parametricInformation is read only when it is present and the configuration also reports
        // itself as parametric.
        if (configuration.hasParametricInformation() && configuration.isParametric()) {
            val information = configuration.parametricInformation()
            jsonWriter.writeString("param_type", information.type.serverValue())
            jsonWriter.writeInteger("param_count", information.doorPanelCount)
            jsonWriter.writeInteger("param_door_width", information.fixedIndividualDoorWidth)
            jsonWriter.writeFloat("param_depth", information.depth)
            jsonWriter.writeFloat("param_height", information.height)
            jsonWriter.writeFloat("param_width", information.width)
        }
        jsonWriter.writeArray(
            "accessories",
            configuration.accessories().values,
            AccessorySerializer()
        )
        jsonWriter.writeArray("shades", configuration.shades().values, ShadeSerializer())
    }
}
