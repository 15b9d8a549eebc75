package diagnostics2

/** Report context: the catalog that the failing screen shows. */
class CatalogLogger(private val catalog: Any?) {
    override fun toString() = "catalog: $catalog"
}
