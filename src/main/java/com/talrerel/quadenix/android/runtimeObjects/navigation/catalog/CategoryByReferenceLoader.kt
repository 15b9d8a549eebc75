/*
 * Looks up a category by the reference given at construction: it queries the category table on
 * that reference field and builds a Category from the first matching row.
 */
package com.talrerel.quadenix.android.runtimeObjects.navigation.catalog

import com.talrerel.quadenix.core.model.objects.server.Category
import app.data.row.DataLayerRegistry

/**
 * A specialized loader of a [Category] by reference.
 */
class CategoryByReferenceLoader(private val categoryReference: String) :
    Function1<String, Category> {
    override fun invoke(p1: String): Category {
        val categoryData = DataLayerRegistry.categoryData

        // The use block closes the cursor before the result is checked.
        return categoryData.categoriesQuery()
            .databaseResultFor(referenceField = categoryReference)
            .use { cursor ->
                if (cursor.moveToNext()) {
                    categoryData.readCategory(
                        cursor,
                        Category.CategoryTempData(),
                        null,
                        true,
                    )
                } else {
                    // No matching row gives null, which the !! below turns into a
                    // NullPointerException.
                    null
                }
            }!!
    }
}
