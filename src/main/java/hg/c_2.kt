package hg

internal abstract class c_2(
    completion: fg.d_2<Any?>?,
    private val _context: fg.f?
) : a_2(completion) {

    constructor(completion: fg.d_2<Any?>?) : this(completion, completion?.context)

    @Transient
    private var intercepted: fg.d_2<Any?>? = null

    /**
     * Throws if no context was given and completion was null.
     */
    override val context: fg.f
        get() = _context!!

    // Resolves the intercepted continuation once and caches it, falling back to this
    fun intercepted(): fg.d_2<Any?> =
        intercepted
                ?: (context[fg.e_2.a_2]?.interceptContinuation(this) ?: this).also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // A continuation that is this itself is not passed to the release call.
        if (intercepted != null && intercepted !== this) {
            context[fg.e_2.a_2]!!.releaseInterceptedContinuation(intercepted)
        }
        // Replaced with b_2 so a later release does not repeat the call.
        this.intercepted = b_2
    }
}
