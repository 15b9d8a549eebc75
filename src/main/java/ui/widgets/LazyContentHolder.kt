package ui.widgets

import android.os.Bundle
import android.view.View

class LazyContentHolder<CONTENT : ResourceAwareViewHolder> {
    var content: CONTENT? = null
    var hasContent: Boolean = false

    /**
     * Attaching again without detach replaces content without calling onDestroy on the previous
     * one.
     */
    fun attach(view: View?, savedInstanceState: Bundle?, creator: (View?) -> CONTENT) {
        content = creator(view).apply {
            onCreate(savedInstanceState)
        }
        hasContent = true
    }

    /**
     * A second call, or a call before attach, only leaves hasContent false.
     */
    fun detach() {
        if (hasContent) {
            content!!.onDestroy()
            content = null
        }
        hasContent = false
    }

    /**
     * Executes sequential instructions on the content if it exists.
     *
     * If it does not exist, [block] will not be called.
     */
    fun withContent(block: CONTENT.() -> Unit) {
        if (hasContent) {
            content!!.block()
        }
    }

    /** [withContent] under the name the screens call it by. */
    fun withView(block: CONTENT.() -> Unit) = withContent(block)

    /**
     * Runs [block] on the content if it exists, else returns the result of [defaultValue].
     *
     * Prefer [withContent] when the output is not of interest.
     */
    fun <RETURN> useContentOr(
        defaultValue: () -> RETURN,
        block: CONTENT.(otherwise: () -> RETURN) -> RETURN
    ): RETURN {
        // block also receives defaultValue so it can fall back from inside.
        if (hasContent) {
            return block(content!!, defaultValue)
        }
        return defaultValue()
    }
}
