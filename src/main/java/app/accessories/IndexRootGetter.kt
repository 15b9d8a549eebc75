package app.accessories

/**
 * Runs the indexRoot query against the loader's database on every call.
 */
internal class IndexRootGetter(private val owner: IndexLoader) : () -> Any {
    override fun invoke(): Any {
        return IndexLoader.`getRepository`(owner).queries().indexRoot()
    }
}
