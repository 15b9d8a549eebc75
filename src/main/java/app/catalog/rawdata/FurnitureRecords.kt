/*
 * Produces ValuesBuilder rows for imported catalogue furniture: a raw row per source entry, a
 * structure row that names nearly every column with an explicit null, a shade row with default
 * styles and flags, and file rows for a thumbnail photo and a model. The two file rows have the
 * same columns and differ only in file type, owner type, remote path and size. Each file row's
 * directory comes from FileCache.modelFileName. The object keeps no state and writes nothing
 * itself: callers take the builders and store them.
 */
package app.catalog.rawdata

import app.files.FileCache
import com.talrerel.quadenix.core.model.enums.documents.InternalType
import com.talrerel.quadenix.core.model.enums.furniture.CollisionStatus
import com.talrerel.quadenix.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.quadenix.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.quadenix.core.model.objects.server.Structure
import data.sync.ValueMap
import data.sync.ValuesBuilder

/**
 * Builds the value rows written for imported catalogue items and for their photo and model files.
 */
internal object FurnitureRecords {
    /**
     * Appends to the caller's list instead of returning a row, so many entries can be gathered
     * before one write. The generic raw_* columns keep a fixed order: id and position as longs,
     * then reference, name, description and the bm3 identifier as strings.
     */
    fun addRow(
        list: MutableList<ValuesBuilder>,
        source: ValueMap,
        position: Long,
    ) {
        list += ValuesBuilder().also {
            it.putLong("raw_long_1", source.getLongOrNull("id"))
            // Position comes from the caller, not from source, so row order follows whatever order
            // the caller walks the entries in.
            it.putLong("raw_long_2", position)
            it.putString("raw_string_1", source.getNonBlankString("reference"))
            it.putString("raw_string_2", source.getNonBlankString("name_object"))
            it.putString("raw_string_3", source.getNonBlankString("commercialDescription"))
            it.putString("raw_string_4", source.getNonBlankString("bm3UUID"))
        }
    }

    /**
     * Only the ids, name, reference and description carry real values. Reference goes into both
     * reference and internal_reference, so the two columns always match. Every other column is put
     * explicitly, mostly as null, so the row names each column.
     */
    fun structureRecord(
        id: Long,
        structureId: Long,
        name: String,
        reference: String,
        description: String
    ) = ValuesBuilder().apply {
        longs.put("_id", id)
        putString("reference", reference)
        putString("internal_reference", reference)
        putString("name", name)
        putString("short_description", null)
        putString("description", description)
        putString("url", null)
        longs.put("comment_number", null)
        doubles.put("popularity", null)
        longs.put("structure_id", structureId)
        longs.put("dressing_id", null)
        longs.put("theme_id", null)
        longs.put("assembly_id", null)
        longs.put("collection_id", null)
        // Price is 0.0 rather than null, unlike the other numeric columns.
        doubles.put("price", 0.0)
        doubles.put("eco_tax", null)
        putString("symbols", null)
        doubles.put("x", null)
        doubles.put("y", null)
        doubles.put("z", null)
        doubles.put("x_overall", null)
        doubles.put("y_overall", null)
        doubles.put("z_overall", null)
        doubles.put("left_excess", null)
        doubles.put("front_excess", null)
        doubles.put("up_excess", null)
        doubles.put("diameter", null)
        doubles.put("volume", null)
        doubles.put("weight", null)
        doubles.put("max_load", null)
        putString("size", null)
        putString("materials", null)
        putString("colors", null)
        putString("provider_name", null)
        putString("family", null)
        putString("subfamily", null)
        longs.put("parcel_count", null)
        doubles.put("parametric_depth_default", null)
        doubles.put("parametric_depth_max", null)
        doubles.put("parametric_depth_min", null)
        doubles.put("parametric_height_default", null)
        doubles.put("parametric_height_max", null)
        doubles.put("parametric_height_min", null)
        doubles.put("parametric_width_default", null)
        doubles.put("parametric_width_max", null)
        doubles.put("parametric_width_min", null)
        doubles.put("parametric_door_max_width", null)
        doubles.put("parametric_door_min_width", null)
        doubles.put("workspace_x", null)
        doubles.put("workspace_y", null)
        doubles.put("workspace_z", null)
        doubles.put("workspace_offset_x", null)
        doubles.put("workspace_offset_y", null)
        doubles.put("workspace_offset_z", null)
        longs.put("position", null)
        // Collision defaults to the BOX status, written in its server form.
        putString("collision_status", CollisionStatus.BOX.serverValue())
    }

    /**
     * The geometry string is inserted into a fixed remote path for the 512 thumbnail image. The
     * row starts with downloaded and ignored both false.
     */
    fun thumbnailRecord(id: Long, geometry: String) = ValuesBuilder().apply {
        longs.put("internal_id", id)
        putString("internal_type", InternalType.HOME_BY_ME.value())
        putString(
            "url",
            "https://cdn.example/data/geometries/$geometry/Thumbnails/512.jpg"
        )
        // The size is a fixed figure, not read from any file.
        longs.put("size", 25000)
        longs.put("position", null)
        putString("file_type", "photo")
        // internal_id and fileable_id take the same id. Together with fileable_type "furniture",
        // they tie the photo to the furniture row.
        longs.put("fileable_id", id)
        putString("fileable_type", "furniture")
        // The directory is derived from the same file type, owner type and id as the fileable
        // columns, so the two stay in line.
        putString("directory", FileCache.modelFileName("photo", "furniture", id))
        booleans.put("downloaded", false)
        booleans.put("ignored", false)
        // Wall-clock time at build, so two builds of the same record differ in this column.
        longs.put("last_modification", System.currentTimeMillis())
    }

    /**
     * A shade row for the given catalogue id with no name, reference or surface, a zero price, and
     * both opacity and rotation styles deactivated.
     */
    fun shadeRecord(id: Long, catalogId: Long) = ValuesBuilder().apply {
        putLong("_id", id)
        putString("name", null)
        putDouble("price", 0.0)
        putLong("catalog_id", catalogId)
        putString("reference", null)
        putDouble("surface", null)
        putString("opacity_style", ShadeOpacityStyle.DEACTIVATED.serverValue())
        putString("rotation_style", ShadeRotationStyle.DEACTIVATED.serverValue())
        putBoolean("is_room", false)
        // Support and transformation are int flags that Structure packs from three booleans each.
        // Which boolean means what is defined by those Structure functions.
        putInt(
            "support",
            Structure.dbSupportFlagFromBooleans(
                false,
                true,
                false
            )
        )
        putInt(
            "transformation",
            Structure.dbTransformationFlagFromBooleans(
                true,
                false,
                true
            )
        )
        putBoolean("is_shelf", false)
        putBoolean("needs_shelf", false)
    }

    /**
     * Mirrors thumbnailRecord with file type "model", owner type "structure", a different fixed
     * path and a larger fixed size. The model therefore attaches to the structure row, not to the
     * furniture row.
     */
    fun modelRecord(id: Long, geometry: String) = ValuesBuilder().apply {
        longs.put("internal_id", id)
        putString("internal_type", InternalType.HOME_BY_ME.value())
        putString(
            "url",
            "https://cdn.example/data/geometries/$geometry/BM3/Lod_1_std.BM3"
        )
        longs.put("size", 500000)
        longs.put("position", null)
        putString("file_type", "model")
        longs.put("fileable_id", id)
        putString("fileable_type", "structure")
        putString("directory", FileCache.modelFileName("model", "structure", id))
        booleans.put("downloaded", false)
        booleans.put("ignored", false)
        longs.put("last_modification", System.currentTimeMillis())
    }
}
