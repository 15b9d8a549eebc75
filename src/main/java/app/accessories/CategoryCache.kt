/*
 * Reads category rows into Category objects and serves them as lists or as RxJava Flowables
 * subscribed on the io scheduler. listCategories does the core work: it runs the categories query
 * and passes each row to readCategory. readCategory resolves the catalog through the catalog
 * cache, attaches documents and collections, and may drop empty categories. Emptiness is decided
 * by hasChildren, which walks rows recursively and memoizes each answer in an LruCache of 500 ids
 * until onFinish clears it.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.network.LruCache
import app.util.ScaleType
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.category.ParametricEntryPoint
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import java.util.concurrent.ExecutionException
import tasks.BranchedTask
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.internal.operators.flowable.FlowableMap

class CategoryCache(dl: DataLayerRegistry) : Command(dl) {

    /** Stores the children cache info of categories by their own ids. */
    private val categoryChildrenCache = LruCache<Long, Boolean>(500)

    /**
     * Emission is delegated to a BranchedTask built with the list, this cache, the catalog and 5;
     * items are buffered without bound, and the work runs on the io scheduler.
     */
    fun categoriesFlow(
        categories: List<Category>,
        catalog: Catalog?,
    ): Flowable<Category> = Flowable.create(
        BranchedTask(categories, this, catalog, 5) as FlowableOnSubscribe<Category>,
        BackpressureStrategy.BUFFER,
    ).subscribeOn(Schedulers.io())

    /**
     * Columns 4 to 6 are not read. With withEmpty true a category is always returned; with false,
     * null is returned for a category that has no child items and no content according to
     * hasChildren.
     */
    fun readCategory(
        rs: Row,
        t: Category.CategoryTempData,
        parent: Category?,
        withEmpty: Boolean,
    ): Category? {
        t.id = rs.getLong(0)
        t.parentId = rs.getLong(1)
        t.name = rs.getString(2)
        t.reference = rs.getString(3)
        t.isMainCategory = rs.getBoolean(7)
        // requireCatalog throws StorageException if column 8 names no catalog.
        t.catalog = DataLayerRegistry.catalogData.requireCatalog(rs.getLong(8))
        t.position = rs.getInt(9)
        t.shortName = rs.getString(10)
        t.subtitle = rs.getString(11)
        val rawPhotoStyle = rs.getString(12)
        t.photoStyle =
            when {
                // A blank style maps to ScaleType.PARENT_POLICY.
                rawPhotoStyle.isBlank() -> ScaleType.PARENT_POLICY
                else -> ScaleType.fromValue(rawPhotoStyle)
            }
        t.parametricEntryPoint = ParametricEntryPoint.fromValue(rs.getString(13))
        t.childrenSorting = SortingOrder.fromValue(rs.getString(14))
        t.url = rs.getStringOrNull(15)
        t.collectionId = rs.getLongOrNull(16)
        t.furnitureCount = rs.getInt(17)
        t.captureCount = rs.getInt(18)
        t.parent = parent

        val category = Category(t)
        // Documents and collections are attached before the emptiness check, so a category that
        // ends up dropped has still been fully built.
        DataLayerRegistry.documentData.attachDocument(category)

        instance.collectionData.attachCollections(listOf(category))

        return when {
            !withEmpty && !category.hasChildItems() && !hasChildren(category.id()) -> null
            else -> category
        }
    }

    fun attachChildren(categories: Flowable<Category>): Flowable<Category> {
        // Each category triggers a blocking listCategories call for its children inside map, with
        // withEmpty false, which turns off the query's mainCategory flag.
        return categories.map { category: Category ->
                category.addCategoryChildren(
                    listCategories(
                        category.catalog(),
                        category,
                        category.id(),
                        false)
                )
                category
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Uses the catalog from findPrimaryCatalog(false) and no parent id; withEmpty true turns on
     * the query's mainCategory flag.
     */
    fun rootCategoriesFlow(): Flowable<Category> = categoriesFlowFor(
        catalog = DataLayerRegistry.catalogData.findPrimaryCatalog(false),
        parent = null,
        parentId = null,
        withEmpty = true)
        .subscribeOn(Schedulers.io())

    fun childrenFlow(parent: Category): Flowable<Category> =
        categoriesFlowFor(
            catalog = parent.catalog(),
            parent = parent,
            parentId = parent.id(),
            withEmpty = false)
        .subscribeOn(Schedulers.io())
        .hide()

    fun categoriesFlowFor(
        catalog: Catalog?,
        parent: Category?,
        parentId: Long?,
        withEmpty: Boolean,
    ): Flowable<Category> = Flowable.create<Category>(
        { emitter -> listCategories(catalog, parent, parentId, withEmpty).forEach { if (!emitter.isCancelled) emitter.onNext(it) }; emitter.onComplete() },
        BackpressureStrategy.BUFFER)

    /**
     * withEmpty true means readCategory never filters, so null comes only from an empty result;
     * parent is left null.
     */
    fun findCategoryById(id: Long): Category? = categoriesQuery().databaseResultFor(id).use { rs: Row ->
        if (rs.moveToNext()) readCategory(
            rs, Category.CategoryTempData(), null, true) else null
    }

    fun findCategoryByKey(categoryKey: Long): Category? =
        categoriesQuery().databaseResultFor(furnitureId = categoryKey).use { rs: Row ->
            if (rs.moveToNext()) {
                readCategory(rs, Category.CategoryTempData(), null, true)
            } else {
                null
            }
        }

    /**
     * Passes -1 as the parent id, with withEmpty false.
     */
    fun mainCategoriesFlow(catalog: Catalog?): Flowable<Category> =
        categoriesFlowFor(
            catalog, null, -1L, false)
            .subscribeOn(Schedulers.io())
            .hide()


    /**
     * For each row that findCatalog returns for id, content exists when the row's two counts sum
     * above zero or hasChildren of the row's id is true. The loop stops at the first hit, and an
     * empty result gives false. E.g. rows with counts (0,0) then (2,0) recurse on the first row
     * and return true on the second. Every recursive call also goes through the cache, and an
     * ExecutionException becomes an IllegalStateException.
     */
    fun hasChildren(id: Long): Boolean = try {
        categoryChildrenCache.getOrPut(id) {
            categoriesQuery().findCatalog(id).use { rs: Row ->
                var hasContent = false
                while (rs.moveToNext()) {
                    val categoryId = rs.getLong(0)
                    hasContent =
                        (rs.getInt(1) + rs.getInt(2)) > 0 || hasChildren(categoryId)
                    if (hasContent) break
                }
                hasContent
            }
        }
    } catch (ex: ExecutionException) {
        throw IllegalStateException("Could not retrieve state of category children", ex)
    }

    fun listCategories(
        catalog: Catalog?,
        parent: Category?,
        parentId: Long?,
        withEmpty: Boolean,
    ): List<Category> {
        val categories: MutableList<Category> = mutableListOf()
        // The caller's withEmpty only feeds the query's mainCategory flag; the filtering of empty
        // categories follows the global ModelConfiguration.areEmptyCategoriesHidden setting.
        categoriesQuery().databaseResultFor(
            catalog = catalog,
            parentId = parentId,
            mainCategory = withEmpty,
        ).use { rs: Row ->
            val t = Category.CategoryTempData()
            // One CategoryTempData is reused across rows; readCategory sets each field it uses,
            // parent included, for every row.
            while (rs.moveToNext()) {
                val category = readCategory(rs, t, parent, withEmpty =
                    !ModelConfiguration.areEmptyCategoriesHidden)
                category?.let { categories.add(it) }
            }
        }
        return categories
    }

    /**
     * Resolved through the registry on every call rather than stored.
     */
    fun categoriesQuery() = instance.database.getCache().categories()

    override fun onFinish() {
        categoryChildrenCache.clear()
    }
}
