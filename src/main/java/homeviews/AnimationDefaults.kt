package homeviews

/**
 * The home's answer without a view: nothing was restored.
 */
object AnimationDefaults : () -> Boolean {
    override fun invoke(): Boolean = false
}
