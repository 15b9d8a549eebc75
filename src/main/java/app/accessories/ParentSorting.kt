package app.accessories

import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.CategoryChild

/**
 * Gives a child read under one of [parents] that category's children sorting, so it sorts among
 * its siblings as the category asks. A child whose parent is not among them keeps the catalog's.
 */
fun applyParentSorting(child: CategoryChild, parents: Map<Long, Category>) {
    val parent = child.parent() ?: return
    parents[parent.id()]?.let { child.setParentSorting(it.childrenSorting()) }
}
