/*
 * Predicate that lets each furniture id through at most once. A repeated id is rejected. A first
 * sighting is recorded even when it fails, and passes in ALL mode or when the furniture is
 * displayable.
 */
package app.accessories

import com.talrerel.quadenix.core.model.objects.server.Furniture

internal class UniqueDisplayableFilter(
    private val seenIds: MutableSet<Long>,
    private val mode: FurnitureDataSource.DisplayableFilter
) : (Furniture) -> Boolean {
    override fun invoke(furniture: Furniture): Boolean {
        return if (seenIds.contains(furniture.id())) {
            false
        } else {
            seenIds.add(furniture.id())
            mode == FurnitureDataSource.DisplayableFilter.ALL || furniture.isDisplayable
        }
    }
}
