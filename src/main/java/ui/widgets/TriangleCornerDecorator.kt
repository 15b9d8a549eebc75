/*
 * Paints four L-shaped brackets, one in each corner of the view. updateSize rebuilds the paths
 * from the size, and draw renders them with the paint it is given, since configure changes
 * nothing. Before the first updateSize the list is empty and nothing is drawn.
 */
package ui.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView

class TriangleCornerDecorator : TalrerelAnimatedView.Painter {
    /**
     * Kept in the order top left, top right, bottom right, bottom left; every update clears the
     * list and adds exactly four paths.
     */
    val corners: ArrayList<Path> = ArrayList(4)

    override fun updateSize(width: Int, height: Int) {
        // The quarter of the width, by integer division, also sets the vertical arm length. On a
        // 200 by 100 view cornerSize is 50, so the top and bottom arms meet at y 50, and a shorter
        // view makes them overlap.
        val cornerSize = width / 4
        corners.clear()
        // top left corner
        corners.add(
            Path().apply {
                // With cornerSize 50 this traces (50,0), (0,0), (0,50), (6,50), (6,6), (50,6) and
                // closes: an L whose arms are 6 px thick.
                moveTo(cornerSize.toFloat(), 0f)
                lineTo(0f, 0f)
                lineTo(0f, cornerSize.toFloat())
                lineTo(
                    6f,
                    cornerSize.toFloat()
                )
                lineTo(
                    6f,
                    6f
                )
                lineTo(
                    cornerSize.toFloat(),
                    6f
                )
                close()
            }
        )
        // top right corner
        corners.add(
            Path().apply {
                // Mirrors the top-left L across the width, with the inner edge at width - 6; a
                // width of 200 gives x from 150 to 200.
                moveTo((width - cornerSize).toFloat(), 0f)

                lineTo(width.toFloat(), 0f)
                lineTo(width.toFloat(), cornerSize.toFloat())
                lineTo(
                    (width - 6).toFloat(),
                    cornerSize.toFloat()
                )
                lineTo(
                    (width - 6).toFloat(),
                    6f
                )
                lineTo(
                    (width - cornerSize).toFloat(),
                    6f
                )
                close()
            }
        )
        // bottom right corner
        corners.add(
            Path().apply {
                // Starts on the right edge at height - cornerSize, which is y 50 for a 200 by 100
                // view, and runs round to the inner edge at height - 6.
                moveTo(width.toFloat(), (height - cornerSize).toFloat())
                lineTo(width.toFloat(), height.toFloat())
                lineTo((width - cornerSize).toFloat(), height.toFloat())
                lineTo(
                    (width - cornerSize).toFloat(),
                    (height - 6).toFloat()
                )
                lineTo(
                    (width - 6).toFloat(),
                    (height - 6).toFloat()
                )
                lineTo(
                    (width - 6).toFloat(),
                    ((height - cornerSize).toFloat())
                )
                close()
            }
        )
        // bottom left corner
        corners.add(
            Path().apply {
                moveTo(cornerSize.toFloat(), height.toFloat())
                lineTo(0f, height.toFloat())
                lineTo(0f, (height - cornerSize).toFloat())
                lineTo(
                    6f,
                    ((height - cornerSize).toFloat())
                )
                lineTo(
                    6f,
                    (height - 6).toFloat()
                )
                lineTo(
                    (cornerSize).toFloat(),
                    (height - 6).toFloat()
                )
                close()
            }
        )
    }

    /**
     * Each path is drawn with the caller's paint as is, so a fill style fills the Ls and a stroke
     * style outlines them.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        for (corner in corners) {
            canvas.drawPath(corner, paint)
        }
    }

    override fun configure(paint: Paint) {
        // nop
    }
}
