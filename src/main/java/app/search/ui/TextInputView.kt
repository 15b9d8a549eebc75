package app.search.ui

/**
 * setText takes a non-null String; clear() is a separate call.
 */
interface TextInputView {
    fun setText(value: String)
    fun clear()
}
