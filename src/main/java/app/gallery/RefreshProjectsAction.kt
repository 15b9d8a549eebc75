package app.gallery

/**
 * Asks the listener of the given adapter to refresh when invoked.
 */
class RefreshProjectsAction(private val fragment: RecapAdapter) : Function0<Unit> {
    /**
     * The recap listener is read on each call, not when the action is built.
     */
    override fun invoke() {
        fragment.recapListener.onRecapRefresh()
    }
}
