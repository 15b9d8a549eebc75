package app.fragments

import java.util.concurrent.TimeUnit

internal class StoreModeDelayAction(
    val fragment: SettingsController
) : () -> Any? {

    /**
     * Builds the chain with 500L and an ActionTask for this fragment tagged 2.
     */
    override fun invoke(): Any? {
        val unit = TimeUnit.MILLISECONDS
        return ze.b_2.n(500L)
            .k(
                ActionTask(fragment, 2),
                ef.a_2.e
            )
    }
}
