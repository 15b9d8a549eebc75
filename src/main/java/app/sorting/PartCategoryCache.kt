package app.sorting

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.query.PartCategoryProvider
import app.util.ScaleType
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.parts.categories.PartCategory

/**
 * The categories of one kind of part, read from the cache once per registry as a tree (a root's
 * parent is -1), and given to the parts through their links.
 */
abstract class PartCategoryCache<CATEGORY : PartCategory<CATEGORY>>(instance: DataLayerRegistry) :
    Command(instance) {

    @Volatile
    private var byId: Map<Long, CATEGORY>? = null

    protected abstract fun provider(): PartCategoryProvider

    protected abstract fun newCategory(fill: (PartCategory.PartCategoryTempData<CATEGORY>) -> Unit): CATEGORY

    /** Adds to each part the categories it is linked to; links to unknown categories are skipped. */
    fun fillCategories(parts: Collection<BasePart<*, CATEGORY>>) {
        if (parts.isEmpty()) return
        val categories = categories()
        val partsById = parts.groupBy { it.id() }
        provider().selectLinks(partsById.keys).use { cursor ->
            while (cursor.moveToNext()) {
                val category = categories[cursor.getLong(1)] ?: continue
                partsById[cursor.getLong(0)]?.forEach { it.partCategories().add(category) }
            }
        }
    }

    /** Every category of the cache. */
    protected fun allCategories(): Collection<CATEGORY> = categories().values

    private fun categories(): Map<Long, CATEGORY> =
        byId ?: synchronized(this) { byId ?: readCategories().also { byId = it } }

    private class Record(
        val id: Long,
        val catalogId: Long,
        val parentId: Long,
        val name: String,
        val reference: String,
        val position: Int,
        val photoStyle: String?,
    )

    /** A parent is built before its children, whatever the order of the rows. */
    private fun readCategories(): Map<Long, CATEGORY> {
        val records = LinkedHashMap<Long, Record>()
        provider().selectCategories(null).use { cursor ->
            while (cursor.moveToNext()) {
                val record = Record(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getInt(5),
                    cursor.getStringOrNull(6),
                )
                records[record.id] = record
            }
        }
        val built = LinkedHashMap<Long, CATEGORY>()
        fun build(record: Record): CATEGORY = built[record.id] ?: newCategory { data ->
            data.id = record.id
            data.name = record.name
            data.reference = record.reference
            data.catalog = delegate.catalogData.requireCatalog(record.catalogId)
            data.parent = records[record.parentId]?.let { build(it) }
            data.position = record.position
            record.photoStyle?.let { data.photoStyle = ScaleType.fromValue(it) }
        }.also { category ->
            built[record.id] = category
            category.parent?.children?.add(category)
        }
        records.values.forEach { build(it) }
        return built
    }

    /** Read again by the next registry's first fill. */
    override fun onFinish() {
        byId = null
    }
}
