package diagnostics2

/** Report context: the category that failed to load. */
class CategoryLogger(private val category: Any?) {
    override fun toString() = "category: $category"
}
