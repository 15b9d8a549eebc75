package app.accessories

/**
 * Reads the video versions of the loader's database cache on every call.
 */
internal class IndexRootGetter(private val owner: IndexLoader) : () -> Any {
    override fun invoke(): Any {
        return IndexLoader.`getRepository`(owner).getCache().videoVersions()
    }
}
