/*
 * Callable that starts the tutorial controller's 600 ms fade-out.
 */
package app.splashscreen

class FadeOutTutorialAction(
    private val owner: TutorialController,
) : () -> Unit {
    override fun invoke() {
        owner.fadeOut()
    }
}
