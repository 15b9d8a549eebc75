/*
 * Starts one branch per candidate part. Each part is stored on its own copy of the configuration,
 * and the recursion for that copy is launched with async in the given scope. The result is a list
 * of Deferred flows in partList order, which the caller must await; an empty partList gives an
 * empty list.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

class PartPossibilitiesCombinateSuspend<T : BaseTarget, P : BasePart<*, *>>(
    private val partList: List<P>,
    private val configuration: Configuration,
    private val map: Map<T, P>,
    private val target: T,
    private val recurse: suspend (Configuration, Map<T, P>) -> Flow<Configuration>
) : suspend (CoroutineScope) -> List<Deferred<Flow<Configuration>>> {
    override suspend operator fun invoke(scope: CoroutineScope) =
        partList.map { part ->
            val configurationCopy: Configuration = configuration.copy()
            configurationCopy.storeDisplayedPart(part, true)
            // For an auto-apply target, the choice is recorded in a fresh copy of the map so
            // sibling branches do not see each other's part. Otherwise every branch shares the
            // same map instance.
            val partsMap = if (target.autoApplyEverywhere()) {
                map.toMutableMap().apply {
                    put(target, part)
                }
            } else map
            // async starts the recursion right away by default, so branches can run at the same
            // time on their separate configuration copies.
            scope.async {
                recurse(configurationCopy, partsMap)
            }
        }
}
