package app.accessories

/**
 * Runs the indexAll query against the loader's database on every call.
 */
internal class IndexAllGetter(private val owner: IndexLoader) : () -> Any {
    override fun invoke(): Any {
        return IndexLoader.`getRepository`(owner).queries().indexAll()
    }
}
