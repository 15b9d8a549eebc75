/*
 * Hosts the visualization controls and an inflated help panel, and while helpConfig is set it
 * positions that panel and blocks touches outside it. onMeasure caps the panel at maxSize and
 * stretches every other child to the container. onLayout places the panel at bounds, or at bounds
 * from computeHelpBounds, which for a button target also returns a triangular arrow path. draw
 * paints arrowPath over the children once it is non-empty, and animateArrowAlpha fades both arrow
 * paints together. findButtonLayouts walks the controls container to find the layout that holds a
 * given button key.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import app.animations.AnimationUpdateListener
import app.animations.AutoHelpToggleListener
import app.animations.ContainerAnimationListener
import app.deeplink.TypefaceUtils
import app.deeplink.getFlavorString
import app.settings.AppParameters
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout.Position
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey
import app.permission.DisplayUtils.convertDimension as dpToPx
import app.util.Pair2
import java.io.Serializable

class TalrerelButtonContainer(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    companion object {
        const val DEFAULT_ARROW_OFFSET = 0
    }

    /**
     * Help panel inflated in init and kept last in child order by addView; it is the only child
     * measured and laid out on its own terms.
     */
    lateinit var bigHelpView: View

    /**
     * Non-null means help is showing: onLayout then places bigHelpView, and the touch overrides
     * consume touches outside it. removeAllViews resets it to null.
     */
    var helpConfig: HelpConfig? = null
    /**
     * Explicit left, top, right, bottom for the help panel; when null, onLayout computes them on
     * each pass and records the result in lastBounds.
     */
    var bounds: Array<Int>? = null
    var lastBounds: Array<Int>? = null
    /**
     * Upper size for the help panel in onMeasure, and the preview width and height passed to
     * computeHelpBounds; at its (0, 0) default the panel is measured to at most zero.
     */
    val maxSize = Point(0, 0)
    /**
     * Both sides come from one dimension resource in init, so the arrow triangle is as wide as it
     * is tall.
     */
    private val arrowSize: Point = Point(0, 0)
    /**
     * Gap between the button edge and the arrow tip.
     */
    private var arrowDistance = 0
    /**
     * Extra shift applied to the arrow for TOP and RIGHT layouts; set in init through dpToPx.
     */
    private var arrowOffset = 0
    /**
     * Scans only direct children of the controls container, in child order; returns every button
     * layout when position is null, and an empty list when the container is not found under this
     * view.
     */
    fun findButtonLayouts(position: Position?): List<TalrerelButtonLayout> {
        val res: MutableList<TalrerelButtonLayout> = ArrayList()
        val container =
            findViewById<ViewGroup>(R.id.fragment_visualization_controls_container)
        if (container != null) {
            val childCount = container.childCount
            for (i in 0 until childCount) {
                val child = container.getChildAt(i)
                if (child is TalrerelButtonLayout) {
                    if (position == null || position == child.position) {
                        res.add(child)
                    }
                }
            }
        }
        return res
    }

    fun findButtonLayout(position: Position): TalrerelButtonLayout {
        // Throws IndexOutOfBoundsException when no layout has that position.
        return findButtonLayouts(position)[0]
    }

    /**
     * Arrow alpha sets, kept so the next animateArrowAlpha call can cancel them; cancelAnimations
     * does not touch them.
     */
    private val animatorSets = ArrayList<Animator>()
    /**
     * Filled by callers; cancelAnimations cancels and empties both this list and viewAnimators.
     */
    val animators = ArrayList<Animator>()
    val viewAnimators = ArrayList<ViewPropertyAnimator>()
    /**
     * When false, onLayout leaves the help panel where it is instead of moving it to new bounds.
     */
    var layoutEnabled = true
    /**
     * Drawn by draw whenever it holds any contour; computeHelpBounds returns a path but does not
     * store it here.
     */
    val arrowPath: Path = Path()
    val arrowPaint: Paint = Paint()
    /**
     * The copy is made at field initialization, before init configures arrowPaint, so the stroke
     * gets only the settings init sets on it directly.
     */
    val arrowPaintStroke: Paint = Paint(arrowPaint)

    init {
        val arrowDim =
            resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_size)
        arrowSize.set(arrowDim, arrowDim)
        arrowDistance =
            resources.getDimensionPixelOffset(R.dimen.visualization_step_by_step_help_arrow_distance)

        arrowPaint.isAntiAlias = true
        arrowPaint.color = TypefaceUtils.getColorCompat(
            context,
            R.color.button_themable_neutral_background
        )
        arrowPaint.style = Paint.Style.FILL_AND_STROKE
        // Rounds the corners of the filled arrow triangle.
        arrowPaint.pathEffect = CornerPathEffect(6f)
        arrowPaintStroke.color = TypefaceUtils.getColorCompat(
            context,
            R.color.button_themable_neutral_stroke_color
        )
        arrowPaintStroke.strokeWidth = 1f
        arrowPaintStroke.style = Paint.Style.STROKE
        // Inflating with attachToRoot true adds the panel through addView while bigHelpView is
        // still unset, which is why addView checks isInitialized.
        bigHelpView = LayoutInflater.from(getContext())
            .inflate(R.layout.fragment_visualization_step_help, this, true)
            .findViewById(R.id.fragment_visualization_step_help)
        // Starts hidden; onLayout still positions it whenever helpConfig is set.
        bigHelpView.visibility = GONE
        val view = bigHelpView.findViewById<SwitchCompat>(R.id.never_display_switch)
        // The switch and its divider are shown only when this boolean resource is true; otherwise
        // this code leaves them as the layout declares them.
        if (resources.getBoolean(R.bool.enable_configurator_auto_help_in_ar)) {
            view.visibility = VISIBLE
            bigHelpView.findViewById<View>(R.id.fragment_visualization_step_help_bottom_divider).visibility =
                VISIBLE
            view.text =
                getFlavorString(context, R.string.do_not_display_anymore)
            // The switch starts from the cached preference, so it shows the stored choice.
            view.isChecked =
                AppParameters.getCachedBoolean(
                    context,
                    "NEVER_DISPLAY_AUTO_HELP_IN_AR"
                )
            view.setOnCheckedChangeListener(AutoHelpToggleListener.INSTANCE)
        }
        arrowOffset = dpToPx(context, 1, 8).toInt()
        // ViewGroups skip draw by default and call dispatchDraw directly; clearing the flag lets
        // the draw override, and so the arrow, run.
        setWillNotDraw(false)
        // Lets the help panel and the arrow render past child and padding bounds.
        clipChildren = false
        clipToPadding = false
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        //Ensure helpView is on top of the rest if added later.
        if (::bigHelpView.isInitialized) {
            // Keeps the help panel drawn above any child added after it, and first in line for
            // touches over it.
            bigHelpView.bringToFront()
        }
    }

    override fun draw(canvas: Canvas) {
        // super draws the background and children first, so the arrow lands on top of them.
        super.draw(canvas)
        //Draws arrow if needed
        if (!arrowPath.isEmpty) {
            // Fill first, then a 1 px outline in the stroke color.
            canvas.drawPath(arrowPath, arrowPaint)
            canvas.drawPath(arrowPath, arrowPaintStroke)
        }
    }

    /**
     * Main-thread handler; cancelAnimations drops every callback pending on it.
     */
    val animationHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Fades the arrow from each paint's current alpha to alpha (0–255) over 400 ms, after delay
     * ms.
     */
    fun animateArrowAlpha(alpha: Int, delay: Int) {

        //Cancels existing ones
        for (animator in animatorSets) {
            // A cancelled set leaves the paints at their current alpha, which the new animation
            // then starts from.
            animator.cancel()
        }
        animatorSets.clear()

        //Steps by step animation
        val animatorSet = AnimatorSet().setDuration(400)
        animatorSet.startDelay = delay.toLong()
        animatorSet.interpolator = DecelerateInterpolator()
        val fillAnimator = ObjectAnimator.ofInt(
            arrowPaint, "alpha", arrowPaint.alpha, alpha
        )
        val arrowAnimator = ObjectAnimator.ofInt(
            arrowPaintStroke, "alpha", arrowPaintStroke.alpha, alpha
        ).setDuration(400)
        fillAnimator.addUpdateListener(
            AnimationUpdateListener(
                this, 1
            )
        )
        arrowAnimator.addUpdateListener(
            ContainerAnimationListener(
                this, 1
            )
        )
        animatorSet.playTogether(fillAnimator, arrowAnimator)
        animatorSet.start()
        animatorSets.add(animatorSet)
    }

    fun cancelAnimations() {
        // A null token removes every callback and message on the handler.
        animationHandler.removeCallbacksAndMessages(null)
        for (animator in animators) {
            animator.cancel()
        }
        animators.clear()
        for (animator in viewAnimators) {
            animator.cancel()
        }
        viewAnimators.clear()
    }

    /**
     * Returns [left, top, right, bottom] in container coordinates plus an arrow path that is
     * non-null only for a BUTTON target; BUTTON sizes the panel from previewWidth and
     * previewHeight, while CENTER and BOTTOM use config.width and config.height.
     */
    fun computeHelpBounds(config: HelpConfig, previewHeight: Int, previewWidth: Int): Pair2<Array<Int>, Path?> {

        //Observe help preview size (w & h) in order to center it on the right position.
        val previewHalfSizeHeight = config.height / 2
        val previewHalfSizeWidth = config.width / 2

        //Compute preview bounds.
        var previewLeft = 0
        var previewTop = 0
        var previewRight = 0
        var previewBottom = 0

        //Will contain arrow if needed
        var arrowPath: Path? = null
        when (config.position) {
            HelpPosition.CENTER -> {
                // Example: a 1000x800 container and a 400x200 config give 300, 300, 700, 500.
                val centerX = width / 2
                val centerY = height / 2
                previewLeft = centerX - previewHalfSizeWidth
                previewTop = centerY - previewHalfSizeHeight
                previewRight = centerX + previewHalfSizeWidth
                previewBottom = centerY + previewHalfSizeHeight
            }
            HelpPosition.BOTTOM -> {
                val centerX = width / 2
                // Puts the panel's bottom edge a dpToPx margin above the container bottom, since
                // previewBottom is centerY plus the half height.
                val centerY =
                    height - dpToPx(context, 1, 12).toInt() - previewHalfSizeHeight
                previewLeft = centerX - previewHalfSizeWidth
                previewTop = centerY - previewHalfSizeHeight
                previewRight = centerX + previewHalfSizeWidth
                previewBottom = centerY + previewHalfSizeHeight
            }
            HelpPosition.BUTTON -> {
                var targetButtonFrame: View? = null
                var targetLayout: TalrerelButtonLayout? = null
                // The first layout holding the key with a non-null view wins; buttonKey must be
                // set or the !! throws.
                for (layout in findButtonLayouts(null)) {
                    val key = config.buttonKey!!
                    if (layout.buttonsByKey.containsKey(key)) {
                        targetButtonFrame = layout.buttonsByKey[key]!!.view
                        if (targetButtonFrame != null) {
                            targetLayout = layout
                            break
                        }
                    }
                }
                if (targetLayout != null) {

                    // Compute button relative left/ top position within controls container
                    var srcBtnMainLeftOffset = 0
                    var srcBtnMainRightOffset = 0
                    var srcBtnMainTopOffset = 0
                    var srcBtnMainBottomOffset = 0
                    val srcBtnMain =
                        targetButtonFrame!!.findViewById<View>(R.id.fragment_visualization_controls_main)
                    if (srcBtnMain != null) {
                        srcBtnMainLeftOffset = srcBtnMain.x.toInt()
                        srcBtnMainRightOffset =
                            targetButtonFrame.width - (srcBtnMain.width + srcBtnMainLeftOffset)
                        srcBtnMainTopOffset = srcBtnMain.y.toInt()
                        srcBtnMainBottomOffset =
                            targetButtonFrame.height - (srcBtnMain.height + srcBtnMainTopOffset)
                    }
                    val previewMaxWidth: Int =
                        targetButtonFrame.width - (srcBtnMainLeftOffset + srcBtnMainRightOffset)
                    val previewMaxHeight: Int =
                        targetButtonFrame.height - (srcBtnMainTopOffset + srcBtnMainBottomOffset)
                    // Button rectangle in container coordinates: the frame's position in its
                    // layout, plus the layout's position and top-left padding, plus the inset.
                    val buttonLeft =
                        targetButtonFrame.left + targetLayout.left + targetLayout.paddingLeft + srcBtnMainLeftOffset
                    val buttonRight =
                        targetButtonFrame.left + targetLayout.left + targetLayout.paddingLeft + previewMaxWidth + srcBtnMainLeftOffset
                    val buttonTop =
                        targetButtonFrame.top + targetLayout.top + targetLayout.paddingTop + srcBtnMainTopOffset
                    val buttonBottom =
                        targetButtonFrame.top + targetLayout.top + targetLayout.paddingTop + previewMaxHeight + srcBtnMainTopOffset
                    var arrowX: Int
                    var arrowY: Int
                    // Horizontal layouts fix the arrow's x at the button center and vertical ones
                    // its y; the position switch below sets the other coordinate.
                    if (targetLayout.position.isHorizontal) {
                        arrowX = buttonLeft + (buttonRight - buttonLeft) / 2
                        arrowY = 0
                    } else {
                        arrowX = 0
                        arrowY = buttonTop + (buttonBottom - buttonTop) / 2
                    }

                    // Update arrow position
                    when (targetLayout.position) {
                        // Each branch puts the arrow base on the far side of the gap from the
                        // button: arrowSize plus arrowDistance away, with arrowOffset added for
                        // TOP and RIGHT.
                        Position.TOP -> arrowY = buttonBottom + arrowSize.y + arrowDistance + arrowOffset
                        Position.BOTTOM -> arrowY = buttonTop - arrowSize.y - arrowDistance
                        Position.LEFT -> arrowX = buttonRight + arrowSize.x + arrowDistance
                        Position.RIGHT -> arrowX =
                            buttonLeft - arrowSize.x - arrowDistance + arrowOffset
                        else -> {}
                    }

                    // Clamp preview
                    if (targetLayout.position.isHorizontal) {
                        // Centers the panel on the arrow along the bar, at least 10 px from the
                        // start edge, then shifts it back if it passes 10 px before the far edge.
                        // Example: measuredWidth 1000, previewWidth 400, arrowX 900 give
                        // 700..1100, which is shifted by 110 to 590..990.
                        previewLeft =
                            Math.max(10, arrowX - previewWidth / 2)
                        previewRight = previewLeft + previewWidth
                        if (previewRight > measuredWidth - 10) {
                            val offset = previewRight - (measuredWidth - 10)
                            previewRight -= offset
                            previewLeft -= offset
                        }
                    } else {
                        previewTop =
                            Math.max(10, arrowY - previewHeight / 2)
                        previewBottom = previewTop + previewHeight
                        if (previewBottom > measuredHeight - 10) {
                            val offset = previewBottom - (measuredHeight - 10)
                            previewBottom -= offset
                            previewTop -= offset
                        }
                    }
                    // Across the bar, the panel edge nearest the button is placed exactly on the
                    // arrow base line.
                    when (targetLayout.position) {
                        Position.LEFT -> {
                            previewLeft = arrowX
                            previewRight = arrowX + previewWidth
                        }
                        Position.RIGHT -> {
                            previewLeft = arrowX - previewWidth
                            previewRight = arrowX
                        }
                        Position.TOP -> {
                            previewTop = arrowY
                            previewBottom = arrowY + previewHeight
                        }
                        Position.BOTTOM -> {
                            previewTop = arrowY - previewHeight
                            previewBottom = arrowY
                        }
                        else -> {}
                    }

                    // Compute arrow path:
                    arrowPath = Path()
                    when (targetLayout.position) {
                        Position.LEFT -> {
                            // The tip lands arrowDistance to the right of the button.
                            arrowPath.moveTo((arrowX - arrowSize.x).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo(arrowX.toFloat(), (arrowY - arrowSize.y / 2).toFloat())
                            arrowPath.lineTo(arrowX.toFloat(), (arrowY + arrowSize.y / 2).toFloat())
                        }
                        Position.RIGHT -> {
                            arrowPath.moveTo((arrowX + arrowSize.x - arrowOffset).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo((arrowX - arrowOffset).toFloat(), (arrowY - arrowSize.y / 2).toFloat())
                            arrowPath.lineTo((arrowX - arrowOffset).toFloat(), (arrowY + arrowSize.y / 2).toFloat())
                        }
                        Position.TOP -> {
                            arrowPath.moveTo(arrowX.toFloat(), (arrowY - arrowSize.y + arrowOffset).toFloat())
                            arrowPath.lineTo((arrowX - arrowSize.x / 2).toFloat(), (arrowY + arrowOffset).toFloat())
                            arrowPath.lineTo((arrowX + arrowSize.x / 2).toFloat(), (arrowY + arrowOffset).toFloat())
                        }
                        Position.BOTTOM -> {
                            arrowPath.moveTo(arrowX.toFloat(), (arrowY + arrowSize.y).toFloat())
                            arrowPath.lineTo((arrowX - arrowSize.x / 2).toFloat(), arrowY.toFloat())
                            arrowPath.lineTo((arrowX + arrowSize.x / 2).toFloat(), arrowY.toFloat())
                        }
                        else -> {}
                    }
                    arrowPath.close()
                    return Pair2(
                        arrayOf(
                            previewLeft,
                            previewTop,
                            previewRight,
                            previewBottom
                        ), arrowPath
                    )
                }
                // No layout holds the key, and the empty bounds make onLayout skip the panel.
                return Pair2(arrayOf<Int>(), null)
            }
            else -> throw IllegalArgumentException("Unsuported help position : " + config.position)
        }
        return Pair2(
            arrayOf(
                previewLeft,
                previewTop,
                previewRight,
                previewBottom
            ), arrowPath
        )
    }

    /**
     * While help is active, intercepts touches on or beyond the help panel's edges (measured with
     * its x and y, which include translation) so they go to onTouchEvent; touches strictly inside
     * still reach the panel.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        // Prevent touch events outside of help view when active.
        return if (helpConfig != null) ev.x <= bigHelpView.x || ev.x >= bigHelpView.x + bigHelpView.width || ev.y <= bigHelpView.y || ev.y >= bigHelpView.y + bigHelpView.height else super.onInterceptTouchEvent(
            ev
        )
    }

    /**
     * While help is active, every touch and click that reaches the container is consumed, so none
     * passes to views behind it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = super.onTouchEvent(event) || helpConfig != null

    override fun performClick(): Boolean = super.performClick() || helpConfig != null

    override fun removeAllViews() {
        // Clearing helpConfig ends touch blocking and panel placement along with removing the
        // children.
        helpConfig = null
        super.removeAllViews()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Takes the spec sizes as its own whatever the mode, so the container never sizes to its
        // content.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec))
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The help panel is capped at maxSize; every other child is forced to the container's
            // full size.
            if (child === bigHelpView) {
                child.measure(
                    MeasureSpec.makeMeasureSpec(maxSize.x, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxSize.y, MeasureSpec.AT_MOST)
                )
            } else {
                child.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === bigHelpView) {
                // Without a config, the panel is not placed on this pass.
                val config = helpConfig ?: continue

                //Use the given bounds, or compute them when none are set
                var helpBounds = bounds
                if (helpBounds == null) {
                    // Height is passed before width, matching computeHelpBounds' parameter order.
                    helpBounds = computeHelpBounds(config, maxSize.y, maxSize.x).first!!
                    lastBounds = helpBounds
                }
                // A missing button yields an empty array; in either case the panel keeps its
                // previous frame.
                if (helpBounds.size != 4 || !layoutEnabled) {
                    continue
                }
                child.layout(helpBounds[0], helpBounds[1], helpBounds[2], helpBounds[3])
                // Setting x and y after layout zeroes any translation left by earlier animations,
                // since translation is x minus left.
                child.x = helpBounds[0].toFloat()
                child.y = helpBounds[1].toFloat()
            } else {
                // Other children fill the container.
                child.layout(0, 0, right - left, bottom - top)
            }
        }
    }

    /**
     * Serializable help request: buttonKey names the target for BUTTON placement, and width and
     * height size the panel for CENTER and BOTTOM.
     */
    class HelpConfig(
        val buttonKey: ButtonKey?,
        position: HelpPosition,
        val width: Int,
        val height: Int,
        val enabled: Boolean
    ) :
        Serializable {
        val position: HelpPosition

        init {
            this.position = position
        }
    }

    /**
     * BUTTON anchors the panel next to a button with an arrow; CENTER and BOTTOM place it with no
     * arrow.
     */
    enum class HelpPosition {
        BUTTON,
        CENTER,
        BOTTOM
    }
}
