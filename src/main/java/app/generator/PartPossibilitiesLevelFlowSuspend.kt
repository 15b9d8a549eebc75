/*
 * Walks every list in lockstep by index. At each step it stores the index-th part of each list
 * long enough to have one into the same configuration, then collects the recursion for the next
 * level into the collector. The configuration is never copied, so each step works on the state the
 * previous step left. For example, lists of sizes 2 and 3 give three recursive calls, at indices 0
 * to 2.
 */
package app.generator

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.BasePart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import app.util.Pair2

class PartPossibilitiesLevelFlowSuspend(
    private val list: List<Pair2<*, out List<BasePart<*, *>>>>,
    private val configuration: Configuration,
    private val recurse: (suspend (Configuration, Long) -> Flow<Configuration>)?,
    private val level: Long
) : suspend (FlowCollector<Configuration>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Configuration>) {
        var index = 0
        var finished = false
        // The loop ends at the first index where no list has a part; an empty list runs a single
        // pass and emits nothing.
        while (finished.not()) {
            finished = true
            list.forEach { pair ->
                val parts = pair.second
                if (parts.size > index) {
                    configuration.storeDisplayedPart(parts[index], true)
                    finished = false
                }
            }
            if (finished.not()) {
                // With recurse null, parts are still stored at each step but nothing is emitted.
                recurse?.let { collector.emitAll(it(configuration, level + 1)) }
            }
            ++index
        }
    }
}
