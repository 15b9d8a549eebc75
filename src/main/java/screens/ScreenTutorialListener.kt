package screens

/**
 * A screen that shows the tutorial: it tells whether it is the screen of an id and updates the
 * tutorial display.
 */
interface ScreenTutorialListener {
    fun contains(screenId: Any?): Boolean

    fun updateTutorialDisplay()
}
