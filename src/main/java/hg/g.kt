package hg

internal abstract class g(completion: fg.d_2<Any?>?) :
    a_2(completion) {
    init {
        // Fails at construction unless completion is absent or uses fg.h_2, matching the context
        // override.
        require(completion == null || completion.context === fg.h_2) {
            "Coroutines with restricted suspension must have EmptyCoroutineContext"
        }
    }

    override val context: fg.f
        get() = fg.h_2
}
