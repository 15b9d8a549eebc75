/*
 * Callback contract receiving the category that a user clicked.
 */
package listeners

import com.talrerel.quadenix.core.model.objects.server.Category

interface CategoryListener {
    fun onCategoryClicked(category: Category)
}
