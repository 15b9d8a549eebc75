package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

private class PartPossibilitiesCombinateSuspend(
    private val partList: List<BasePart>,
    private val configuration: Configuration,
    private val map: Map<BaseTarget, BasePart>,
    private val target: BaseTarget,
    private val recurse: suspend (Configuration, Map<BaseTarget, BasePart>) -> Flow<Any>
) {
    /**
     * Returns one Deferred per part, each recursing on its own copy with that part displayed; the
     * caller must await them.
     */
    suspend operator fun invoke(scope: CoroutineScope) =
        partList.map { part ->
            val configurationCopy: Configuration = configuration.copy()
            configurationCopy.storeDisplayedPart(part, true)
            // Only auto-apply-everywhere targets record the chosen part in the map passed down;
            // otherwise the same map is shared.
            val partsMap = if (target.autoApplyEverywhere()) {
                // Copied so sibling branches never see each other's choice.
                map.toMutableMap().apply {
                    put(target, part)
                }
            } else map
            scope.async {
                recurse(configurationCopy, partsMap)
            }
        }
}
