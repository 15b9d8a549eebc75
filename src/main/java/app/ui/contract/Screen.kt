package app.ui.contract

/**
 * Define an object on screen that can be interacted with.
 *
 */
interface Screen {
    fun show()
    fun hide()
    fun clear()
    val isVisible: Boolean
    val title: String?
    fun dismiss()
    fun refresh()
    fun reset()
    val isEnabled: Boolean
}
