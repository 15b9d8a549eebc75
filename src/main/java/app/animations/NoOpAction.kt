/*
 * Does nothing when invoked; EMPTY is one shared instance to reuse.
 */
package app.animations

class NoOpAction : () -> Unit {

    override fun invoke() {}

    companion object {
        val EMPTY = NoOpAction()
    }

}
