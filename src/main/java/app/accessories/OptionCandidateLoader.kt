/*
 * Loads option candidates for the furniture, accessories and shades and hands them to their option
 * managers. Managers not yet initialized are grouped by the option item ids of their optionable.
 * All rows for those ids are fetched in one batch, and only rows valid at the current second are
 * kept. Each manager receives the candidates of every id it registered under. Afterwards
 * uninitialized managers are initialized and every manager refreshes its selection, even when no
 * query ran.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import com.talrerel.quadenix.core.model.interfaces.Optionable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.options.Candidate
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionManager
import com.talrerel.quadenix.core.model.objects.runtime.options.OptionParams
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Option

internal class OptionCandidateLoader(instance: DataLayerRegistry) :
    Command(instance) {
    /**
     * Holds, for one option item id, the managers that asked for it and the candidates loaded for
     * it. A manager appears in one bucket per item id it lists.
     */
    internal class OptionBucket {
        @JvmField
        val managers: MutableList<OptionManager> = ArrayList<OptionManager>()

        @JvmField
        val candidates: MutableList<Candidate> = ArrayList<Candidate>()
    }

    /**
     * Reads a row by fixed column index: 0 is the id, 1 the option item id, 2 to 19 the params and
     * 20 to 30 the option. Option arguments are not in column order, since columns 26 to 30 are
     * passed before 22 to 25.
     */
    fun readCandidate(row: Row): Candidate {
        val id: Long = row.getLong(0)
        val optionParams = OptionParams(row.getLong(1), id).apply {
            variant = row.getStringOrNull(2)
            shadeReferences = row.getStringOrNull(3)
            moduleShadeCategories = row.getStringOrNull(4)
            moduleShadeCategoriesExclusion = row.getStringOrNull(5)
            moduleAccessoryReferences = row.getStringOrNull(6)
            string1 = row.getStringOrNull(7)
            string2 = row.getStringOrNull(8)
            string3 = row.getStringOrNull(9)
            string4 = row.getStringOrNull(10)
            string5 = row.getStringOrNull(11)
            number1 = row.getDouble(12)
            number2 = row.getDouble(13)
            number3 = row.getDouble(14)
            number4 = row.getDouble(15)
            number5 = row.getDouble(16)
            validFrom = row.getLongOrNull(17)
            validUntil = row.getLongOrNull(18)
            priority = row.getIntegerOrNull(19)
        }
        // init() is called only after every param field has been assigned.
        optionParams.init()
        return Candidate(
            Option(
                id,
                row.getBigDecimal(20),
                row.getBigDecimal(21),
                row.getBigDecimal(26),
                row.getStringOrNull(27),
                row.getBigDecimal(28),
                row.getBigDecimal(29),
                row.getBigDecimal(30),
                row.getStringOrNull(22),
                row.getStringOrNull(23),
                row.getStringOrNull(24),
                row.getStringOrNull(25),
            ),
            optionParams,
        )
    }

    fun collectOptionables(configuration: Configuration): Unit =
        ArrayList<Optionable>().apply {
            add(configuration.furniture())
            addAll(configuration.accessories().values)
            addAll(configuration.shades().values)
        }.let(::loadOptionCandidates)

    fun loadOptionCandidates(optionables: Collection<Optionable>) {
        // LinkedHashMap keeps buckets in first-seen item id order, which is the order managers
        // receive them.
        val candidateBuckets = LinkedHashMap<Long, OptionBucket>()
        var catalog: Catalog? = null
        optionables.forEach { optionable ->
            if (!optionable.optionManager().isInitialized) {
                optionable.optionItemIds()?.forEach { itemId ->
                    candidateBuckets.getOrPut(itemId) { OptionBucket() }
                        .managers.add(optionable.optionManager())
                }
            }
            // The first optionable's catalog is kept only as a gate: the query is skipped when it
            // is null or no bucket exists.
            if (catalog == null) {
                catalog = optionable.catalog()
            }
        }
        catalog?.takeIf { candidateBuckets.isNotEmpty() }?.let {
            // The current time in whole seconds, passed to isValid for each row.
            val nowUtc = System.currentTimeMillis() / 1000L
            instance.database.getCache().options().findBatch(candidateBuckets.keys).use { cursor ->
                while (cursor.moveToNext()) {
                    val candidate = readCandidate(cursor)
                    if (candidate.params.isValid(nowUtc)) {
                        // Rows whose item id has no bucket are dropped.
                        candidateBuckets[candidate.params.optionItemId]?.candidates?.add(candidate)
                    }
                }
                // Each manager gets its bucket's full list, which is empty when no valid row
                // matched.
                candidateBuckets.values.forEach { bucket ->
                    bucket.managers.forEach { manager ->
                        manager.addCandidates(bucket.candidates)
                    }
                }
            }
        }
        // Initialization happens only after candidates were handed out. It also runs when the
        // query was skipped.
        optionables.forEach { optionable ->
            if (!optionable.optionManager().isInitialized) {
                optionable.optionManager().initialize()
            }
            optionable.optionManager().refreshSelection()
        }
    }
}
