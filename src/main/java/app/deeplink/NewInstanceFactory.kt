/*
 * Each call returns a fresh HelpStepRegistry built with a null argument.
 */
package app.deeplink

internal object NewInstanceFactory : () -> Any? {
    override fun invoke(): Any? {
        return HelpStepRegistry(null)
    }
}
