package app.deeplink

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * [LinearSmoothScroller] that snaps the target view to the start.
 */
class NoSnapSmoothScroller( context : Context )
    : LinearSmoothScroller( context )
{

    /**
     * Both axes align the target's start edge with the list's start edge.
     */
    override fun getHorizontalSnapPreference( ) = SNAP_TO_START

    override fun getVerticalSnapPreference( ) = SNAP_TO_START
}
