package app.visualization.ar

import android.view.View

/**
 * Keeps the bottom bar background as high as the bottom button layout.
 */
class BottomBarLayoutListener(private val screen: ArScreen) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        val height = bottom - top
        val background = screen.bottomBarBackground
        if (background.layoutParams.height != height) {
            background.layoutParams.height = height
            background.requestLayout()
        }
    }
}
