package app.deeplink

import androidx.recyclerview.widget.RecyclerView

/**
 * Posted by ViewStyleHelper.postWhenVisible: scrolls [recyclerView] so that the item at [position]
 * starts the list, while [check] still holds, then runs [onEnd]. Without a layout manager nothing
 * scrolls, and [onEnd] runs only if [runOnNullView].
 */
class DelayedRunnable(
    private val check: () -> Boolean,
    private val runOnNullView: Boolean,
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val onEnd: (() -> Unit)?,
) : Runnable {
    override fun run() {
        if (!check()) return
        val layoutManager = recyclerView.layoutManager
        if (layoutManager == null) {
            if (runOnNullView) onEnd?.invoke()
            return
        }
        val scroller = NoSnapSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        layoutManager.startSmoothScroll(scroller)
        onEnd?.invoke()
    }
}
