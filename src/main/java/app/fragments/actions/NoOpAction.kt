package app.fragments.actions

/**
 * Passed to runWhenReady where its first callback must do nothing.
 */
object NoOpAction : () -> Unit {
	override fun invoke() {
		// Do nothing.
	}
}
