package ui.widgets

import android.view.GestureDetector
import android.view.MotionEvent
import com.talrerel.quadenix.android.util.views.InteractiveImageView

/**
 * A Gesture listener that handles only a tap,
 * different from a swipe movement on the screen
 */
class TapGestureListener(val view: InteractiveImageView) :
    GestureDetector.SimpleOnGestureListener() {
    /**
     * onDown must return true, or GestureDetector drops the rest of the gesture and onSingleTapUp
     * never fires.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return InteractiveImageView.handleTap(view, e.x, e.y)
    }
}
