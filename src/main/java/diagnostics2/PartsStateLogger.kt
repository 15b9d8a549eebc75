package diagnostics2

/** Report context: the parts being stored and loaded, and the project state they belong to. */
class PartsStateLogger(private val parts: List<*>, private val projectState: Any?) {
    override fun toString() = "parts (${parts.size}): ${parts.joinToString()}; project state: $projectState"
}
