/*
 * Continuation used while combining part possibilities over a list of targets. After one target is
 * handled, it either moves on to the next target at the same depth or, past the last target, hands
 * off to the next level. The unchecked casts assume that targets holds pairs of a target and its
 * candidate parts, and that table is the mutable map being filled.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.BaseTarget

class NextTargetLambda(
    private val targetIndex: Int,
    private val targets: List<*>,
    private val generator: ConfigurationGenerator,
    private val depth: Long,
    private val withOptions: Boolean,
    private val nextLevel: (suspend (Configuration, Long) -> Flow<Configuration>?)?
) : suspend (Configuration, Map<*, *>) -> Flow<Configuration> {
    override suspend fun invoke(
        configuration: Configuration,
        table: Map<*, *>
    ): Flow<Configuration> {

        val nextIndex: Int = targetIndex + 1
        // Example: with three targets and targetIndex 1, nextIndex 2 is still in range and the
        // combination continues. At targetIndex 2 it falls through to the next level at depth + 1.
        return if (targets.size > nextIndex) {
            @Suppress("UNCHECKED_CAST")
            generator.combinePartPossibilities(
                configuration,
                depth,
                targets as List<Pair2<BaseTarget, List<BasePart<*, *>>>>,
                table as MutableMap<BaseTarget, BasePart<*, *>>,
                withOptions,
                nextIndex
            ) { c: Configuration, l: Long -> nextLevel?.invoke(c, l) ?: emptyFlow() }
        } else if (null == nextLevel) {
            emptyFlow()
        } else {
            // A nextLevel that returns null is treated as giving no results.
            nextLevel.invoke(configuration, depth + 1) ?: emptyFlow()
        }
    }
}
