/*
 * Calls onSuccess only when the holder reports hasContent; otherwise the call does nothing.
 */
package app.deeplink

import ui.widgets.LazyContentHolder

class RunIfReadyAction(
    private val result: LazyContentHolder<*>,
    private val onSuccess: () -> Unit
) : Function0<Unit> {
    override operator fun invoke() {
        if (result.hasContent) {
            onSuccess()
        }
    }
}
