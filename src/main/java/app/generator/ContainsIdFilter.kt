/*
 * Predicate over accessories that is true when the accessory's id is in the given set.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.server.Accessory

class ContainsIdFilter(private val ids: Set<Long>) : (Accessory) -> Boolean {
    override operator fun invoke(accessory: Accessory): Boolean = ids.contains(accessory.id())
}
