/*
 * Arranges keyed groups of button views along one edge of the parent: left, right, top or bottom,
 * read from a styled attribute at construction. addGroup and insertGroup register a group, add its
 * views as children and index them by key. replaceGroup swaps one group for another, pinning the
 * outgoing buttons at their old offsets while they fade out. onMeasure calls measureGroups, which
 * totals button sizes into the shared Content object; onLayout then calls layoutGroups, which
 * splits that area into cells and moves the shared LayoutState cursor across groups and buttons.
 * When borders are enabled, layoutGroups also builds the path that onDraw strokes.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import app.animations.BordersEnabledSupplier
import app.animations.ShowButtonsAction
import app.configurator.menu2.ButtonLayoutAnimator.ButtonKey
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.deeplink.TypefaceUtils.getColorCompat
import com.google.common.collect.Maps
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout.Repartition.*
import util.AppUtils.combineHash
import kotlin.math.max
import kotlin.math.min
import util.dpToPx

/**
 * The constructor reads the position attribute from attrs, so an AttributeSet is always required.
 */
class TalrerelButtonLayout(context: Context, attrs: AttributeSet) :
    ViewGroup(context, attrs) {

    /**
     * Buttons that are fading out after a replace. Every layoutGroups pass re-places them at their
     * recorded offsets until their fade ends and removes them.
     */
    private val pinnedButtons = ArrayList<PinnedButton>()
    /**
     * List order is layout order; SIDES splits this list by index into a start half and an end
     * half.
     */
    private val groups = ArrayList<GroupHolder>()
    private val groupsByKey = HashMap<ButtonKey, GroupHolder>()
    /**
     * Filled by addViewToLayout. In this class, entries are cleared only by removeAllViews, not
     * when a button is removed.
     */
    internal val buttonsByKey = HashMap<ButtonKey, ButtonHolder>()
    /**
     * Holds the totals written by measureGroups in onMeasure and the bounds set at the start of
     * each layoutGroups call.
     */
    private val content = Content()
    /**
     * One cursor reused by every layoutGroups call; its anchor and previous* values carry over
     * from group to group within a call.
     */
    private val layoutState = LayoutState()

    private var borderPath: Path? = null
    private var borderPaint: Paint? = null
    /**
     * Evaluated on first access, which happens in init, so whether borders are enabled is fixed
     * once per instance.
     */
    private val enableBordersLazy = lazy(BordersEnabledSupplier(this))
    private val enableBorders: Boolean get() = enableBordersLazy.value

    var repartition: Repartition = Repartition.EVEN
    var expandPolicy: ExpandPolicy = ExpandPolicy.CLASSIC

    private var heightMeasureSpec: Int = 0
    var sizeListener: SizeListener? = null
    private var contentHeight = 0
    /**
     * SIDES needs more than two groups. For example, SIDES with 2 groups resolves to EVEN, while
     * SIDES with 3 groups stays SIDES.
     */
    private val effectiveRepartition get() = if (groups.size > 2 || repartition != Repartition.SIDES) repartition else EVEN
    /**
     * Slide direction toward the layout's own edge. removeButton applies it to every departing
     * button except the group's origin.
     */
    val moveToSideAnimation get() = when (position!!) {
            Position.LEFT -> Transition2.TO_THE_LEFT
            Position.RIGHT -> Transition2.TO_THE_RIGHT
            Position.TOP -> Transition2.TO_THE_TOP
            Position.BOTTOM -> Transition2.TO_THE_BOTTOM
        }

    /**
     * Assigned once, in init, from the clamped attribute index.
     */
    lateinit var position: Position
        private set

    /**
     * index must lie in 0..groups.size, or ArrayList.add throws. A second group with the same key
     * replaces the map entry, but both stay in the list.
     */
    @SuppressLint("RtlHardcoded")
    fun insertGroup(group: GroupHolder, index: Int) {
        groups.add(index, group)
        groupsByKey[group.key] = group
        group.buttons.forEach { addViewToLayout(it) }
    }

    /**
     * addView throws if the view already has a parent, so each button view must be detached before
     * its group is inserted.
     */
    private fun addViewToLayout(buttonHolder: ButtonHolder) {
        buttonsByKey[buttonHolder.identifier] = buttonHolder
        addView(buttonHolder.view)
    }

    /** Lays out a button view that no group of this layout placed yet. */
    fun addButton(view: View?) {
        // The view does not join any group or buttonsByKey, so layoutGroups never positions it; a
        // view that already has a parent is ignored.
        if (view != null && view.parent == null) addView(view)
    }

    fun addGroup(group: GroupHolder) {
        insertGroup(group, groups.size)
    }

    /**
     * When animate is set, the button is pinned at its current offsets and faded out over 250 ms;
     * buttons other than origin also slide toward the edge. The view is removed and onEnd runs
     * only when the fade ends. Without animation, both happen at once on the calling thread.
     */
    private fun removeButton(
        button: ButtonHolder,
        origin: ButtonHolder?,
        groupsHeight: Int,
        buttonsHeight: Int,
        animate: Boolean,
        onEnd: (() -> Unit)?
    ) {
        // The shared no-op instance lets end() be called without a null check.
        val end = onEnd ?: NoOpAction.instance
        if (animate) {
            // The pin records right and bottom as distances from the current groupsHeight and
            // buttonsHeight, so layoutGroups can mirror them for RIGHT and BOTTOM.
            val pinned = PinnedButton(button.view, groupsHeight, buttonsHeight)
            pinnedButtons.add(pinned)
            // The origin button keeps its place and only fades; every other button also slides out
            // toward the edge.
            if (button !== origin) {
                ViewAnimator.create(button.view, moveToSideAnimation).apply {
                    interpolator = DecelerateInterpolator(1.9f)
                    duration = 250
                    start()
                }
            }
            ViewAnimator.create(button.view, Transition2.ALPHA_OUT).apply {
                duration = 250
                hideOnEnd = true
                // The button is unpinned first so later layout passes stop placing it; then the
                // view is removed and the caller's callback runs.
                this.onEnd = {
                    pinnedButtons.remove(pinned)
                    removeView(button.view)
                    end()
                }
                start()
            }
        } else {
            removeView(button.view)
            end()
        }
    }

    init {
        // Stops this layout from clipping its children, so buttons sliding toward or past the edge
        // stay visible while they animate.
        setClipChildren(false)
        setClipToPadding(false)

        if (enableBorders) {
            // A ViewGroup skips onDraw by default, and onDraw here only strokes the border path,
            // so drawing is turned on only when borders are enabled.
            setWillNotDraw(false)
            borderPaint = Paint().apply {
                isAntiAlias = true
                color =
                    context.getColorCompat(R.color.primaryTextColor)
                style = Paint.Style.STROKE
                // The stroke width comes from dpToPx and is truncated to a whole number of pixels.
                strokeWidth = context.dpToPx(1, 1).toInt().toFloat()
            }
        }

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.TalrerelButtonLayout
        )
        // Reads index 0 of the styleable array with a default of 0, so a missing attribute gives
        // Position.LEFT.
        val positionIndex = typedArray.getInt(
            0, 0
        )
        typedArray.recycle()

        // The index is clamped into the enum range. For example, -1 becomes LEFT and 7 becomes
        // BOTTOM.
        position = Position.values()[min(
            max(positionIndex, 0), Position.values().size - 1
        )]
    }

    /**
     * TOP and BOTTOM give children wrap width and match-parent height; LEFT and RIGHT give
     * match-parent width and wrap height.
     */
    override fun generateDefaultLayoutParams(): LayoutParams =
        if (position.isHorizontal) MarginLayoutParams(
            MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.MATCH_PARENT
        ) else MarginLayoutParams(
            MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT
        )

    override fun generateLayoutParams(attrs: AttributeSet) = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams) = MarginLayoutParams(p)

    /**
     * Measuring and layout cast every child's params to MarginLayoutParams. addView converts
     * params that fail this check through generateLayoutParams(p).
     */
    override fun checkLayoutParams(p: LayoutParams) = p is MarginLayoutParams
    /**
     * from and to form a half-open index range over groups, and a negative value leaves that side
     * open. With 5 groups, (-1, 2) selects groups 0 and 1, and (2, -1) selects groups 2, 3 and 4.
     */
    private fun layoutGroups(repartition: Repartition, from: Int, to: Int) {
        val selected = when {
            from < 0 && to < 0 -> groups
            else -> groups.filterIndexed { index, _ -> (from < 0 || index >= from) && (to < 0 || index < to) }
        }
        // LEFT and RIGHT take their horizontal extent from the measured groupsWidth; TOP and
        // BOTTOM take their vertical extent from buttonsWidth. Both values are left in content by
        // the last onMeasure.
        when (position!!) {
            Position.LEFT -> content.setBounds(
                paddingLeft, paddingTop, content.groupsWidth, measuredHeight - paddingBottom
            )

            Position.RIGHT -> content.setBounds(
                measuredWidth - paddingRight - content.groupsWidth,
                paddingTop,
                measuredWidth - paddingRight,
                measuredHeight - paddingBottom
            )

            Position.TOP -> content.setBounds(
                paddingLeft,
                paddingTop,
                measuredWidth - paddingRight,
                content.buttonsWidth
            )

            Position.BOTTOM -> {
                content.setBounds(
                    paddingLeft,
                    measuredHeight - paddingBottom - content.buttonsWidth,
                    measuredWidth - paddingRight,
                    measuredHeight - paddingBottom
                )
            }
        }

        run {
            val state = layoutState
            val size = selected.size
            val isPositionHorizontal = position.isHorizontal
            when {
                // EVEN with more than one group splits the content along the group axis. For
                // example, TOP with contentWidth 900 and 3 groups gives cellWidth 300 and the full
                // height span.
                size > 1 && repartition == EVEN -> when {
                    isPositionHorizontal -> {
                        state.cellWidth = content.contentWidth / size
                        state.cellHeight = content.contentHeightSpan
                    }

                    else -> {
                        state.cellWidth = content.contentWidth
                        state.cellHeight = content.contentHeightSpan / size
                    }
                }

                else -> {
                    state.cellWidth = content.contentWidth
                    state.cellHeight = content.contentHeightSpan
                }
            }
            // Groups run from the left unless the position is RIGHT, or the repartition is END and
            // the position is not LEFT. For example, TOP with END starts from the right edge.
            // startsTop follows the same rule vertically.
            state.startsLeft =
                position == Position.LEFT || (repartition != END && position != Position.RIGHT)
            state.startsTop =
                position == Position.TOP || (repartition != END && position != Position.BOTTOM)
            // EVEN centers buttons in both directions; otherwise they are centered only across the
            // group axis, vertically for TOP and BOTTOM and horizontally for LEFT and RIGHT.
            state.centersVertically =
                repartition == EVEN || position.isHorizontal
            state.centersHorizontally =
                repartition == EVEN || !position.isHorizontal
            // The anchor starts at the content edge the groups run from and moves after each
            // group.
            state.anchorX = when {
                state.startsLeft -> content.contentLeft
                else -> content.contentRight
            }
            state.anchorY = when {
                state.startsTop -> content.contentTop
                else -> content.contentBottom
            }
        }

        // For each selected group, the path holds that cell's top edge and right edge, starting at
        // x 0. With cellWidth 300 and 3 groups, the top segments span 0–300, 300–600 and 600–900.
        // The top is the view height minus contentHeight, set in onMeasure.
        if (enableBorders && repartition == EVEN) {
            borderPath = when (repartition) {
                EVEN -> {
                    val itemCount = selected.size
                    val top = (height - contentHeight).toFloat()
                    val bottom = top + layoutState.cellHeight
                    var left = 0f

                    val elementsWidth = layoutState.cellWidth.toFloat()
                    var right = elementsWidth
                    val path = Path()
                    for (i in 0 until itemCount) {
                        path.moveTo(left, top)
                        path.lineTo(right, top)
                        path.lineTo(right, bottom)
                        left += elementsWidth
                        right += elementsWidth
                    }
                    path
                }

                else -> throw IllegalStateException("Cannot compute border for $repartition")
            }
        }

        // When groups run from the far edge, they are visited last-first, so on-screen order is
        // kept. With END on TOP and groups A, B, C, the anchor starts at the right edge, C is
        // placed first and A ends up leftmost.
        val reversed =
            (position.isHorizontal && !layoutState.startsLeft) || (!position.isHorizontal && !layoutState.startsTop)
        val groupIndices = when {
            reversed -> (0 until selected.size).reversed()
            else -> (0 until selected.size)
        }

        for (key in groupIndices) {
            val group = selected[key]
            // An empty group is skipped without moving the anchor.
            if (group.buttons.isEmpty()) continue
            val layoutStartButton = group.buttons[0]
            // Set only from the group's first button. If that button is GONE, this stays null and
            // the anchor does not advance for this group.
            var lastParams: MarginLayoutParams? = null
            for (button in group.buttons) {
                val isLayoutStart = button === layoutStartButton
                val view = button.view

                if (view.visibility == GONE) continue
                val params =
                    view.layoutParams as MarginLayoutParams
                with(layoutState) {
                    when (group.buttons.indexOf(button)) {
                        // If the button is the first of the group
                        0 -> {
                            // The first button is shrunk to fit its cell minus margins. For
                            // example, measuredWidth 200, cellWidth 150 and margins of 10 each
                            // give width 130.
                            val width = min(view.measuredWidth, cellWidth - (params.leftMargin + params.rightMargin))
                            val height = min(view.measuredHeight, cellHeight - (params.topMargin + params.bottomMargin))
                            when {
                                centersHorizontally -> when {
                                    // Centers within the cell that starts at anchorX. For example,
                                    // anchorX 300, cellWidth 300 and width 100 give cellLeft 400,
                                    // and cellRight then becomes 500.
                                    startsLeft -> cellLeft = cellWidth / 2 + anchorX - width / 2
                                    else -> cellRight = anchorX - cellWidth / 2 + width / 2
                                }

                                else -> when {
                                    // Without centering, the button is placed against the anchor,
                                    // with its start margin as the gap.
                                    startsLeft -> cellLeft = anchorX + params.leftMargin
                                    else -> cellRight = anchorX - params.rightMargin
                                }
                            }
                            when {
                                startsLeft -> cellRight = cellLeft + width
                                else -> cellLeft = cellRight - width
                            }
                            when {
                                centersVertically -> when {
                                    // The vertical equivalent of the horizontal placement above:
                                    // cellTop is centered below anchorY, or cellBottom is centered
                                    // above it, when the group runs from the bottom.
                                    startsTop -> cellTop = cellHeight / 2 + anchorY - height / 2
                                    else -> cellBottom = anchorY - cellHeight / 2 + height / 2
                                }

                                else -> when {
                                    startsTop -> cellTop = anchorY + params.topMargin
                                    else -> cellBottom = anchorY - params.bottomMargin
                                }
                            }
                            when {
                                startsTop -> cellBottom = cellTop + height
                                else -> cellTop = cellBottom - height
                            }
                        }

                        else -> {
                            // Every later button stacks away from the edge, beside the button
                            // before it: rightward for LEFT, leftward for RIGHT, downward for TOP
                            // and upward for BOTTOM. It is centered on the previous button's
                            // midline. For example, a previous span of 100–200 gives a midline of
                            // 150, so a 60-high view gets 120–180.
                            val previousMiddleY = (previousBottom - previousTop) / 2 + previousTop
                            val previousMiddleX = (previousRight - previousLeft) / 2 + previousLeft

                            // Half the current view's size, used to
                            // centre it on the previous button's midline.
                            val halfHeight = view.measuredHeight / 2
                            val halfWidth = view.measuredWidth / 2
                            when (position) {
                                Position.LEFT -> {
                                    previousLeft += params.leftMargin
                                    previousRight = previousLeft + view.measuredWidth
                                    previousTop = previousMiddleY - halfHeight
                                    previousBottom = previousMiddleY + halfHeight
                                }

                                Position.RIGHT -> {
                                    previousRight -= params.rightMargin
                                    previousLeft = previousRight - view.measuredWidth
                                    previousTop = previousMiddleY - halfHeight
                                    previousBottom = previousMiddleY + halfHeight
                                }

                                Position.TOP -> {
                                    previousTop += params.topMargin
                                    previousBottom = previousTop + view.measuredHeight
                                    previousLeft = previousMiddleX - halfWidth
                                    previousRight = previousMiddleX + halfWidth
                                }

                                Position.BOTTOM -> {
                                    previousBottom -= params.bottomMargin
                                    previousTop = previousBottom - view.measuredHeight
                                    previousLeft = previousMiddleX - halfWidth
                                    previousRight = previousMiddleX + halfWidth
                                }
                            }
                        }
                    }

                    // Place button
                    if (isLayoutStart) {
                        lastParams = params
                        view.layout(cellLeft, cellTop, cellRight, cellBottom)
                    } else {
                        view.layout(previousLeft, previousTop, previousRight, previousBottom)
                    }

                    // Update offset
                    previousLeft = view.left - params.leftMargin
                    previousRight = view.right + params.rightMargin
                    previousBottom = view.bottom + params.bottomMargin
                    previousTop = view.top - params.topMargin
                    when (position) {
                        Position.LEFT -> previousLeft = previousRight
                        Position.RIGHT -> previousRight = previousLeft
                        Position.TOP -> previousTop = previousBottom
                        Position.BOTTOM -> previousBottom = previousTop
                    }
                }
            }

            // Update anchor
            lastParams?.let { params ->
                val state = layoutState
                val isPositionHorizontal = position.isHorizontal
                when {
                    repartition != EVEN -> when {
                        isPositionHorizontal -> state.anchorX = when {
                            state.startsLeft -> state.cellRight + params.rightMargin
                            else -> state.cellLeft - params.leftMargin
                        }

                        else -> state.anchorY = when {
                            state.startsTop -> state.cellBottom + params.bottomMargin
                            else -> state.cellTop - params.topMargin
                        }
                    }

                    isPositionHorizontal -> {
                        state.anchorX = when {
                            state.startsLeft -> min(
                                state.anchorX + state.cellWidth,
                                content.contentRight
                            )

                            else -> max(
                                state.anchorX - state.cellWidth,
                                content.contentLeft
                            )
                        }
                    }

                    else -> {
                        state.anchorY = when {
                            state.startsTop -> min(
                                state.anchorY + state.cellHeight,
                                content.contentBottom
                            )
                            else -> max(
                                state.anchorY - state.cellHeight,
                                content.contentTop
                            )
                        }
                    }
                }
            }
        }

        // Pinned buttons are re-placed after the groups. RIGHT mirrors the stored gap against the
        // current groupsHeight: a gap of 20 with groupsHeight 500 and width 60 gives left 420.
        // BOTTOM mirrors against buttonsHeight in the same way.
        pinnedButtons.forEach {
            val height = it.view.measuredHeight
            val width = it.view.measuredWidth
            val left: Int
            val top: Int
            when (position) {
                Position.LEFT -> {
                    left = it.left
                    top = it.top
                }

                Position.RIGHT -> {
                    left = content.groupsHeight - it.right - width
                    top = it.top
                }

                Position.TOP -> {
                    left = it.left
                    top = it.top
                }

                Position.BOTTOM -> {
                    left = it.left
                    top = content.buttonsHeight - it.bottom - height
                }
            }
            it.view.layout(left, top, left + width, top + height)
        }
    }

    /**
     * The Content totals are reset and rebuilt on every call, so a second call replaces the first
     * call's results. The return value is the combined measured state of all visible buttons.
     */
    private fun measureGroups(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        availableWidth: Int,
        availableHeight: Int
    ): Int {
        content.groupsWidth = 0
        content.groupsHeight = 0

        content.buttonsWidth = 0
        content.buttonsHeight = 0

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var childState = 0
        groups.forEach { group ->
            val groupChildCount = group.buttons.size
            var requiredButtonsWidth = 0
            var requiredButtonsHeight = 0
            var requiredGroupWidth = 0
            var requiredGroupHeight = 0
            for (i in 0 until groupChildCount) {
                val isStartButton = i == 0
                val button = group.buttons[i]
                if (button.view.visibility != GONE) {
                    val layoutParams =
                        button.view.layoutParams as MarginLayoutParams


                    // A fixed height is measured EXACTLY, capped by the group spec size.
                    // MATCH_PARENT gets the whole availableHeight minus vertical margins.
                    // WRAP_CONTENT receives the group spec itself.
                    val childHeightMeasureSpec = when {
                        layoutParams.height >= 0 -> {
                            MeasureSpec.makeMeasureSpec(
                                min(
                                    heightSize, layoutParams.height
                                ), MeasureSpec.EXACTLY
                            )
                        }
                        button.view.layoutParams.height == MarginLayoutParams.MATCH_PARENT -> {
                            MeasureSpec.makeMeasureSpec(
                                availableHeight - layoutParams.bottomMargin - layoutParams.topMargin,
                                MeasureSpec.EXACTLY
                            )
                        }

                        else -> {
                            heightMeasureSpec
                        }
                    }
                    // Width follows the same three cases as height, using availableWidth and the
                    // horizontal margins.
                    val childWidthMeasureSpec = when {
                        layoutParams.width >= 0 -> MeasureSpec.makeMeasureSpec(
                            min(
                                widthSize, layoutParams.width
                            ), MeasureSpec.EXACTLY
                        )
                        button.view.layoutParams.width == MarginLayoutParams.MATCH_PARENT -> MeasureSpec.makeMeasureSpec(
                            availableWidth - layoutParams.leftMargin - layoutParams.rightMargin,
                            MeasureSpec.EXACTLY
                        )

                        else -> {
                            widthMeasureSpec
                        }
                    }

                    button.view.measure(childWidthMeasureSpec, childHeightMeasureSpec)

                    // required is the button's vertical extent including margins, and
                    // requiredForWidth is its horizontal extent including margins.
                    val margin = (layoutParams.topMargin + layoutParams.bottomMargin)
                    val required = button.view.measuredHeight + margin
                    val requiredForWidth =
                        button.view.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin

                    // For TOP and BOTTOM, the first button sets requiredButtonsWidth (its vertical
                    // extent) and requiredGroupWidth (its horizontal extent). Vertical extents of
                    // all buttons sum into requiredButtonsHeight, because later buttons stack
                    // downward or upward. For example, heights 40 and 30 give 40 and 70.
                    if (position.isHorizontal) {
                        if (isStartButton) {
                            requiredButtonsWidth += required
                            requiredGroupWidth = max(requiredGroupWidth, requiredForWidth)
                        }
                        requiredButtonsHeight += required
                        requiredGroupHeight = max(requiredGroupHeight, requiredForWidth)
                    } else {
                        // For LEFT and RIGHT, horizontal extents sum into requiredGroupHeight,
                        // because buttons stack sideways. The first button alone sets
                        // requiredButtonsWidth and requiredGroupWidth.
                        requiredButtonsHeight = max(requiredButtonsHeight, required)
                        requiredGroupHeight += requiredForWidth
                        if (isStartButton) {
                            requiredButtonsWidth = max(requiredButtonsWidth, required)
                            requiredGroupWidth += requiredForWidth
                        }
                    }
                    childState = combineMeasuredStates(childState, button.view.measuredState)
                }
            }

            // Along the group axis, per-group values add up; across it, the largest group wins.
            // TOP and BOTTOM sum the group* values, while LEFT and RIGHT sum the buttons* values.
            if (position.isHorizontal) {
                content.groupsWidth += requiredGroupWidth
                content.groupsHeight += requiredGroupHeight
            } else {
                content.groupsWidth = max(content.groupsWidth, requiredGroupWidth)
                content.groupsHeight = max(content.groupsHeight, requiredGroupHeight)
            }

            if (position.isHorizontal) {
                content.buttonsWidth = max(content.buttonsWidth, requiredButtonsWidth)
                content.buttonsHeight = max(content.buttonsHeight, requiredButtonsHeight)
            } else {
                content.buttonsWidth += requiredButtonsWidth
                content.buttonsHeight += requiredButtonsHeight
            }
        }
        return childState
    }

    /**
     * If the key is unknown, nothing changes and endAnimation runs at once. Otherwise the old
     * group's buttons are removed, with animation only when the new group is not equal to the old
     * one. The new group is inserted at the old index. endAnimation goes to the last button of
     * whichever group is last handled.
     */
    fun replaceGroup(groupKeyToReplace: ButtonKey, group: GroupHolder?, endAnimation: (() -> Unit)?) {
        val groupToReplace = groupsByKey.remove(groupKeyToReplace)
        if (groupToReplace != null) {
            val replaceGroup = groupToReplace != group
            val groupIndex = groups.indexOf(groupToReplace)
            groups.remove(groupToReplace)
            groupsByKey.remove(groupToReplace.key)
            // The old group's first button; in removeButton it only fades, without sliding.
            val oldOrigin = groupToReplace.buttons.takeUnless { it.isEmpty() }?.get(0)
            // Old bounds are keyed by button identifier, so a new button that shares an identifier
            // starts exactly where the old one stood.
            val left = Maps.newHashMapWithExpectedSize<ButtonKey, Int>(groupToReplace.buttons.size)
            val top = Maps.newHashMapWithExpectedSize<ButtonKey, Int>(groupToReplace.buttons.size)
            val right = Maps.newHashMapWithExpectedSize<ButtonKey, Int>(groupToReplace.buttons.size)
            val bottom = Maps.newHashMapWithExpectedSize<ButtonKey, Int>(groupToReplace.buttons.size)

            with(content) {
                groupToReplace.buttons.forEachIndexed { index, button ->
                    val oldButtonEndAnimation = if (group == null && index == groupToReplace.buttons.size - 1) endAnimation else null
                    left[button.identifier] = button.view.left
                    top[button.identifier] = button.view.top
                    right[button.identifier] = button.view.right
                    bottom[button.identifier] = button.view.bottom
                    removeButton(button, oldOrigin, groupsHeight, buttonsHeight, replaceGroup, oldButtonEndAnimation)
                }
                if (group != null) {
                    insertGroup(group, groupIndex)
                    with(group.buttons) {
                        val newOrigin = takeUnless { it.isEmpty() }?.get(0)
                        forEachIndexed { index, button ->
                            val animateEnd =
                                if (index == group.buttons.size - 1) endAnimation else null
                            // The four maps are always filled together, so when left has a value,
                            // the casts on the other three succeed.
                            left[button.identifier]?.let {
                                button.view.layout(
                                    it,
                                    top[button.identifier] as Int,
                                    right[button.identifier] as Int,
                                    bottom[button.identifier] as Int
                                )
                            }
                            if (button.animateIn) {
                                removeButton(
                                    button,
                                    newOrigin,
                                    groupsHeight,
                                    buttonsHeight,
                                    true,
                                    animateEnd
                                )
                            } else {
                                // newOrigin!! cannot fail here, because this code runs inside the
                                // loop over a non-empty button list. A replaced button starts
                                // fully transparent and is handed to whenLaidOut with a
                                // ShowButtonsAction.
                                val end = animateEnd ?: {}
                                if (replaceGroup) {
                                    button.view.alpha = 0f
                                    with(ViewStyleHelper) { button.view.whenLaidOut(
                                        ShowButtonsAction(button, newOrigin!!, this@TalrerelButtonLayout, end)
                                    ) }
                                } else {
                                    // With an equal group, buttons are shown at once and the
                                    // callback runs on the calling thread.
                                    button.view.alpha = 1f
                                    end()
                                }
                            }
                        }
                    }
                }
                // Triggers measure and layout, so the new group gets its cells and pinned buttons
                // are placed again.
                requestLayout()
            }
        } else {
            endAnimation?.invoke()
        }
    }

    /**
     * Appends keys in layout order to the caller's list and does not clear it first.
     */
    fun collectGroupKeys(groups: MutableList<ButtonKey>) {
        this.groups.forEach { groups.add(it.key) }
    }

    /**
     * borderPath stays null until a layout pass with EVEN builds it, so nothing is drawn before
     * then.
     */
    public override fun onDraw(canvas: Canvas) {
        if (enableBorders) {
            borderPath?.let { canvas.drawPath(it, borderPaint!!) }
        }
    }

    /**
     * SIDES lays out the first half of the groups from the start and the rest from the end. For
     * example, with 5 groups, groups 0 and 1 start at the start edge, and groups 2 to 4 are placed
     * from the end edge.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        when (effectiveRepartition) {
            SIDES -> {
                layoutGroups(START, -1, groups.size / 2)
                layoutGroups(END, groups.size / 2, -1)
            }

            else -> layoutGroups(effectiveRepartition, -1, -1)
        }
    }

    /**
     * TOP and BOTTOM take the full width from the spec and compute their height; LEFT and RIGHT do
     * the reverse. Under EVEN, each group's spec along the axis is divided by the group count. For
     * example, a width of 900 with 3 groups gives each group AT_MOST 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.heightMeasureSpec = heightMeasureSpec
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(this.heightMeasureSpec)
        var computedWidth = if (position.isHorizontal) widthSize else 0
        var computedHeight = if (position.isHorizontal) 0 else heightSize
        var groupMeasureSpecH = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST)
        var groupMeasureSpecW = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
        if (groups.isNotEmpty() && effectiveRepartition == EVEN) {
            if (position.isHorizontal) {
                val nextWidth = computedWidth / groups.size
                groupMeasureSpecW = MeasureSpec.makeMeasureSpec(nextWidth, MeasureSpec.AT_MOST)
            } else {
                val nextHeight = computedHeight / groups.size
                groupMeasureSpecH = MeasureSpec.makeMeasureSpec(nextHeight, MeasureSpec.AT_MOST)
            }
        }


        var childState = measureGroups(groupMeasureSpecW, groupMeasureSpecH, widthSize, heightSize)
        // STRECH runs a second pass with the cross-axis spec set EXACTLY to the first pass's
        // first-button extent. WRAP_CONTENT buttons then fill that row or column, while fixed and
        // MATCH_PARENT buttons keep their own specs.
        if (expandPolicy == ExpandPolicy.STRECH) {
            if (position.isHorizontal) groupMeasureSpecH = MeasureSpec.makeMeasureSpec(
                content.buttonsWidth,
                MeasureSpec.EXACTLY
            ) else groupMeasureSpecW = MeasureSpec.makeMeasureSpec(
                content.groupsWidth,
                MeasureSpec.EXACTLY
            )
            childState = measureGroups(groupMeasureSpecW, groupMeasureSpecH, widthSize, heightSize)
        }
        when {
            // The computed cross-axis size is the largest stack of buttons from measureGroups.
            position.isHorizontal -> computedHeight = content.buttonsHeight
            else -> computedWidth = content.groupsHeight
        }
        computedHeight = max(computedHeight, suggestedMinimumHeight)
        computedWidth = max(computedWidth, suggestedMinimumWidth)

        // Read by layoutGroups to place the top of the border path.
        contentHeight = content.buttonsWidth
        childState = intArrayOf(computedHeight, computedWidth, childState)[2]
        computedHeight = intArrayOf(computedHeight, computedWidth, childState)[0]
        computedWidth = intArrayOf(computedHeight, computedWidth, childState)[1]

        // Per the View convention, the height state is shifted by 16 bits before
        // resolveSizeAndState uses it.
        setMeasuredDimension(
            resolveSizeAndState(computedWidth, widthMeasureSpec, childState),
            resolveSizeAndState(computedHeight, heightMeasureSpec, childState shl 16)
        )
        // The listener receives the computed width before it is resolved against the spec, so it
        // can differ from measuredWidth.
        sizeListener?.onSizeChanged(computedWidth)
    }

    /**
     * The group and key registries are cleared with the views, so hasGroup and replaceGroup no
     * longer see removed groups; pinnedButtons is not cleared.
     */
    override fun removeAllViews() {
        groups.clear()
        groupsByKey.clear()
        buttonsByKey.clear()
        super.removeAllViews()
    }

    override fun toString(): String {
        // Checking isInitialized avoids an exception if toString runs before init has assigned
        // position.
        return if (::position.isInitialized) position.name else "no position"
    }

    fun hasGroup(groupKey: ButtonKey) = groupsByKey.containsKey(groupKey)

    /**
     * Equality compares the key by identity and the button lists element by element, using
     * ButtonHolder's identifier-only equality; replaceGroup relies on this to decide whether to
     * animate.
     */
    class GroupHolder(val key: ButtonKey, val buttons: List<ButtonHolder>) {
        override fun equals(other: Any?): Boolean {
            if (other !is GroupHolder) return false
            return key === other.key && buttons == other.buttons
        }

        override fun hashCode(): Int {
            return combineHash(combineHash(0, key), buttons)
        }
    }

    /**
     * Equality and hash depend only on the identifier's identity; the view and animateIn are
     * ignored.
     */
    class ButtonHolder(val view: View, val identifier: ButtonKey) {
        var animateIn = false

        override fun equals(other: Any?): Boolean {
            if (other !is ButtonHolder) return false
            return identifier === other.identifier
        }

        override fun hashCode(): Int = combineHash(0, identifier)
    }

    /**
     * group* and buttons* are the sizes written by measureGroups; the content* fields are the
     * bounds written by setBounds for the current layoutGroups call.
     */
    class Content internal constructor() {
        var groupsWidth = 0
        var groupsHeight = 0
        var buttonsWidth = 0
        var buttonsHeight = 0

        var contentWidth = 0
        var contentHeightSpan = 0

        var contentLeft = 0
        var contentRight = 0
        var contentTop = 0
        var contentBottom = 0

        /**
         * The width and span are derived from the bounds. For example, (0, 0, 900, 120) gives
         * contentWidth 900 and contentHeightSpan 120.
         */
        fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            contentLeft = left
            contentTop = top
            contentRight = right
            contentBottom = bottom

            contentWidth = right - left
            contentHeightSpan = bottom - top
        }
    }

    /**
     * A stateless callback that does nothing; one shared instance stands in for a missing onEnd.
     */
    private class NoOpAction : () -> Unit {
        override fun invoke() {
        }

        companion object {
            val instance = NoOpAction()
        }
    }

    /**
     * cell* holds the first button's box in the current group, previous* is the margin-inclusive
     * box used to stack the next button, and anchor* is where the next group's cell begins.
     */
    private class LayoutState internal constructor() {
        var cellWidth = 0
        var cellHeight = 0

        var anchorX = 0
        var anchorY = 0

        var cellLeft = 0
        var cellRight = 0
        var cellTop = 0
        var cellBottom = 0

        var previousLeft = 0
        var previousRight = 0
        var previousTop = 0
        var previousBottom = 0

        var startsLeft = false
        var startsTop = false

        var centersHorizontally = false
        var centersVertically = false
    }

    /**
     * left and top are absolute; right and bottom are gaps measured from the groupsHeight and
     * buttonsHeight passed at pin time.
     */
    class PinnedButton(view: View, groupsHeight: Int, buttonsHeight: Int) {
        val view: View

        val left: Int
        val top: Int
        val right: Int
        val bottom: Int

        init {
            this.view = view
            left = view.left
            top = view.top
            right = groupsHeight - view.right
            bottom = buttonsHeight - view.bottom
        }
    }

    /**
     * Called at the end of every onMeasure with the computed width.
     */
    interface SizeListener {
        fun onSizeChanged(width: Int)
    }

    /**
     * EVEN gives equal cells, START and END pack groups from one edge, and SIDES splits the groups
     * between START and END.
     */
    enum class Repartition {
        END,
        EVEN,
        SIDES,
        START
    }

    /**
     * isHorizontal is true when groups run along the x axis, which is the case for TOP and BOTTOM.
     */
    enum class Position(val isHorizontal: Boolean) {
        LEFT(false),
        RIGHT(false),
        TOP(true),
        BOTTOM(true);
    }

    /**
     * STRECH adds a second measure pass that stretches WRAP_CONTENT buttons across the axis;
     * CLASSIC measures once.
     */
    enum class ExpandPolicy {
        CLASSIC,
        STRECH
    }

    companion object {
        /**
         * LEFT and RIGHT share one entry animation, and TOP and BOTTOM share the other.
         */
        fun getEntryAnimation(layout: TalrerelButtonLayout): Transition2 = when (layout.position!!) {
            Position.LEFT, Position.RIGHT -> Transition2.FROM_SIDE_HORIZONTAL
            Position.TOP, Position.BOTTOM -> Transition2.FROM_SIDE_VERTICAL
        }

        fun getMoveAnimation(layout: TalrerelButtonLayout): Transition2 = layout.moveToSideAnimation

        /**
         * Returns the layout's own list, so a caller sees pins being added and removed as they
         * happen.
         */
        fun getPinnedButtons(layout: TalrerelButtonLayout) = layout.pinnedButtons
    }


}
