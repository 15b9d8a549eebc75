/*
 * Gives a view a rounded-rectangle outline that covers its full current size, with a fixed corner
 * radius.
 */
package app.deeplink

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider( val radius : Float )
    : ViewOutlineProvider()
{

    override fun getOutline(view : View, outline : Outline )
    {
        outline.setRoundRect( 0, 0, view.width, view.height, radius )
    }
}
