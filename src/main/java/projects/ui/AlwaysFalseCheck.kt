package projects.ui

/**
 * Always answers false.
 */
class AlwaysFalseCheck : () -> Boolean {
    /**
     * Fits any () -> Boolean slot whose check should never pass.
     */
    override operator fun invoke() = false
}
