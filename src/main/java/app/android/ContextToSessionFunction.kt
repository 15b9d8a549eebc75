/*
 * Wraps the ConfiguratorDelegate constructor as a reusable function value, with one shared
 * instance.
 */
package app.android

import android.content.Context

class ContextToSessionFunction : (Context) -> ConfiguratorDelegate {
    override fun invoke(context: Context) = ConfiguratorDelegate(context)

    companion object {
        val instance = ContextToSessionFunction()
    }
}
