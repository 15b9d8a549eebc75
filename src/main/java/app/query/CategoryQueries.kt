/*
 * Declares a category search using an optional kind-and-id filter pair, and a lookup by category
 * id.
 */
package app.query

import app.data.row.Row
import app.util.Pair2

interface CategoryQueries {
    enum class CategoryKind {
        CATEGORIES
    }

    fun searchCategories(all: Long?, filter: Pair2<CategoryKind, Long>?): Row

    fun findCategoryById(categoryId: Long): Row
}
