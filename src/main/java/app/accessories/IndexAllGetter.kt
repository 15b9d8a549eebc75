package app.accessories

/**
 * Reads the photo versions of the loader's database cache on every call.
 */
internal class IndexAllGetter(private val owner: IndexLoader) : () -> Any {
    override fun invoke(): Any {
        return IndexLoader.`getRepository`(owner).getCache().photoVersions()
    }
}
