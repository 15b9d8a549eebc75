/*
 * Adapts a Runnable to a Kotlin no-argument function, running it on each invoke.
 */
package app.configurator.menu2

class RunnableAction(private val runnable: Runnable) : Function0<Unit> {
    override fun invoke() {
        runnable.run()
    }
}
