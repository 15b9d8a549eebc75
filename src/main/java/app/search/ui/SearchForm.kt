/*
 * Defines the contract for a search screen and the pieces it uses: a serializable panel state that
 * creates its search lazily, per-button flags where a forced state overrides the raw one, an
 * animated button group whose container fades with its buttons, and a form fragment built on a
 * GridLayout. The form fragment gets its search, host tracker and callbacks from setup(). Its
 * onCreate hides the form, wires the listeners and resolves label colours, then schedules
 * buildFields on a main-thread handler. buildFields places one or two inputs per field with a
 * running cell cursor. commitFieldValues copies input text into the search and reports whether its
 * state hash changed, and restoreFieldTexts copies stored values back into the inputs.
 */
package app.search.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentManager
import androidx.gridlayout.widget.GridLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.deeplink.AnimationMode
import app.deeplink.Transition2
import app.deeplink.ViewAnimator
import app.deeplink.ViewStyleHelper
import app.deeplink.TypefaceUtils.getColorCompat
import app.deeplink.getHolderString
import app.model.loader.ModelHelpers
import app.navigation.stack.FragmentStack
import app.util.Pair2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BaseFragment.OpeningMode
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import ui.widgets.ResourceAwareViewHolder
import ui.widgets.TextInputs
import java.io.Serializable
import java.math.BigDecimal

/** Search form view contract. */
interface SearchForm<ITEM, BUTTON : Enum<*>?> :
    BaseView, ItemListView<ITEM>, ViewTracker {
    fun onButtonClicked(button: BUTTON)
    fun onSearchReset()
    fun onSearchCleared()
    fun onModeSelected(searchMode: BUTTON)
    fun onItemSelected(item: ITEM)
    fun onItemClicked(item: ITEM)
    fun showFragment(fragment: Int, openingMode: OpeningMode, host: FragmentManager?)

    fun onFieldChanged(value: Any)

    fun onValueUpdated(value: Any)

    /** Generic search panel state. */
    abstract class SearchPanelState<
            ITEM : FragmentStack.StackItem,
            BUTTON,
            out SEARCH : Search<*>?> : Serializable {
        var selectedIndex: Int = 0
        var items: FragmentStack<ITEM>? = null
        var buttonStates: ButtonStates<BUTTON> = ButtonStates()

        // Built on first access by createSearch() and reused after that, so createSearch runs at
        // most once for each state instance.
        val search: SEARCH by lazy { createSearch() }
        abstract fun createSearch(): SEARCH
    }

    /**
     * Keeps three separate layers for each button: a raw on/off value, an optional forced on/off
     * that overrides it, and a selected flag that neither of them affects.
     */
    class ButtonStates<BUTTON> {
        private val rawStates: HashMap<BUTTON, Boolean> = HashMap()
        /** States forced by the screen (a button hidden while its panel shows), over the raw ones. */
        val buttonsForcedStates: HashMap<BUTTON, Boolean> = HashMap()
        private val selectedButtons: MutableSet<BUTTON> = HashSet()

        /**
         * A forced entry wins whenever it exists, even when it is false. Otherwise the raw entry
         * is used, and a button with no entry reads as off. Example: raw true and forced false
         * gives false; nothing set gives false.
         */
        fun isButtonOn(button: BUTTON): Boolean {
            return if (buttonsForcedStates.containsKey(button)) buttonsForcedStates[button]!! else (rawStates.containsKey(
                button
            )
                    && rawStates[button]!!)
        }

        /**
         * Only writes the raw layer, so isButtonOn ignores it while a forced entry exists for the
         * same button.
         */
        fun putRawState(button: BUTTON, on: Boolean) {
            rawStates[button] = on
        }

        /**
         * Selection is set membership, so selecting twice equals selecting once, and deselecting
         * an unselected button does nothing.
         */
        fun setButtonSelected(button: BUTTON, selected: Boolean) {
            if (selected) {
                selectedButtons.add(button)
            } else {
                selectedButtons.remove(button)
            }
        }

        fun isButtonSelected(button: BUTTON): Boolean {
            return selectedButtons.contains(button)
        }
    }

    /**
     * Smoothly fades a group of buttons in and out.
     *
     * All buttons are tracked as hidden at first. The container is shown with the show animation
     * as soon as one button becomes visible, and hidden with the hide animation once none is.
     *
     * A button is only animated when its requested visibility differs from its current one.
     */
    class AnimatedButtonGroup(
        private val container: View,
        private val showAnimation: Transition2,
        private val hideAnimation: Transition2,
        buttons: Map<out Enum<*>, View>
    ) {
        /**
         * Container visibility from the last container animation. It is compared with the
         * recomputed value so the container animates only when that value flips.
         */
        private var buttonsVisible = false
        /**
         * Maps each button to its view and to whether it is currently requested visible (the
         * second element).
         */
        private val buttons: HashMap<Enum<*>, Pair2<View, Boolean>>

        init {
            this.buttons = HashMap()
            for ((key, value) in buttons) {
                this.buttons[key] = Pair2(value, false)
            }
        }

        /** The view of [button]. */
        fun buttonView(button: Enum<*>): View = buttons[button]!!.first

        /**
         * Throws through the !! for a button that was not in the constructor map.
         */
        fun setButtonVisible(button: Enum<*>, visible: Boolean) {
            val buttonEntry = buttons[button]!!
            if (visible == buttonEntry.second) {
                return
            }
            // Stored before the scan below, so the scan already counts this button's new state.
            buttonEntry.second = visible
            val buttonView = buttonEntry.first
            val animator = ViewAnimator.create(
                buttonView,
                if (visible) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
            )
            animator.hideOnEnd = true
            animator.start()
            // The container should show when at least one button is requested visible; the loop
            // stops at the first such button.
            var showContainer = false
            val buttonsIterator = buttons.values.iterator()
            while (buttonsIterator.hasNext()) {
                if (buttonsIterator.next().second) {
                    showContainer = true
                    break
                }
            }
            // Example: all hidden, then one is turned on, so showContainer becomes true, differs
            // from false, and showAnimation plays. Turning a second one on finds no change and
            // leaves the container alone.
            if (showContainer != buttonsVisible) {
                buttonsVisible = showContainer
                val containerAnimator = ViewAnimator.create(
                    container,
                    if (showContainer) showAnimation else hideAnimation
                )
                containerAnimator
                    .start()
            }
        }

        /**
         * Same lookup as buttonView, with the same failure on an unknown button.
         */
        fun getButtonView(button: Enum<*>): View {
            return buttons[button]!!.first
        }
    }

    /**
     * Subclasses supply the field lists, per-field texts and spans. This base class owns the view
     * lookups, the grid layout pass and copying values between the inputs and the Search.
     */
    abstract class SearchFormFragment<FIELD : Field<PREDEFINED?>, PREDEFINED : Enum<*>?>(root: View) :
        ResourceAwareViewHolder(root) {
        /**
         * Each view is looked up on first use through findView, so the ids must exist under the
         * root view passed in.
         */
        protected val backgroundView: View by lazy { findView(R.id.string_search_background) }
        val gridLayout: GridLayout by lazy { findView(R.id.string_search_grid) as GridLayout }
        private val advancedToggle: TextView by lazy { findView(R.id.string_search_advanced) as TextView }
        private val applyButton: TextView by lazy { findView(R.id.string_search_apply) as TextView }
        private val resetButton: TextView by lazy { findView(R.id.string_search_reset) as TextView }
        private val containerView: View by lazy { findView(R.id.string_search_container) }
        private val buttonsView: View by lazy { findView(R.id.string_search_buttons) }
        private val innerBackgroundView: View by lazy { findView(R.id.string_search_innerbackground) }

        /**
         * search, host and the two callbacks come from setup() and are cleared in onDestroy.
         * clearGrid, buildFields and commitFieldValues dereference search or host with !!, so they
         * depend on setup() having run.
         */
        private var search: Search<FIELD>? = null
        private var host: ViewTracker? = null
        @JvmField
        var onApply: (() -> Unit)? = null
        @JvmField
        var onClear: (() -> Unit)? = null
        /**
         * One EditText per field for CONTAINS, two (minimum then maximum) for MINMAX. Cleared and
         * refilled on every buildFields.
         */
        private val fieldViews: HashMap<FIELD, Array<EditText>> = HashMap()
        private var advancedAvailable = false
        @JvmField
        var simpleMode = false
        private var isEditable = false
        private var useDefaultValues = false
        /**
         * Grid column count. setup() sets it to 2, and toGridPosition divides by it.
         */
        private var columnCount = 0

        /**
         * Runs the delayed buildFields on the main thread. scheduleLayout and onDestroy drop
         * whatever is still pending on it.
         */
        @JvmField
        val handler = Handler(Looper.getMainLooper())
        /**
         * Left, top, right and bottom padding for simple-mode labels; only the top value is
         * non-zero, converted through ModelHelpers.dpToPx.
         */
        private val padding: IntArray by lazy {
            intArrayOf(0, ModelHelpers.dpToPx(context, 1, 16f).toInt(), 0, 0)
        }

        private var initialized = false
        /**
         * Search state hash taken at setup or at the last commit; commitFieldValues compares
         * against it.
         */
        private var stateHash = 0

        /**
         * Hook called at the end of every buildFields with the freshly built field-to-inputs map;
         * the default does nothing.
         */
        protected open fun onFieldsCreated(fieldViews: Map<FIELD, Array<EditText>>) {
        }

        /**
         * buildFields uses this only as the column span of a field's simple-mode label.
         */
        protected abstract fun getFieldColumnSpan(item: FIELD, isEditable: Boolean): Int
        protected abstract val advancedFields: List<FIELD>
        protected abstract val simpleFields: List<FIELD>
        protected abstract fun isSimpleMode(): Boolean
        protected abstract fun canUseAdvanced(): Boolean
        protected abstract fun getFieldTitle(context: Context, item: FIELD): String

        /**
         * buildFields uses the title as the input caption when this value is empty and the title
         * is not; otherwise it uses this value.
         */
        protected abstract fun getFieldCaption(context: Context, item: FIELD): String
        /**
         * In simple mode this is the label text placed above the field; when it is empty,
         * getFieldSubtitle is used instead.
         */
        abstract fun getFieldHint(context: Context, item: FIELD): String

        abstract fun getFieldSubtitle(context: Context, item: FIELD): String

        /**
         * buildFields uses this value as each input's column span and also advances the cell
         * cursor by it.
         */
        abstract fun getFieldRowSpan(item: FIELD, isEditable: Boolean): Int

        /**
         * With advanced mode available, the toggle shows R.string.simple_search while simpleMode
         * is set and advanced_search otherwise. Without it, the toggle fades out. Apply and reset
         * fade in only in simple mode. The animated flag picks ANIMATE or INSTANT timing for every
         * animator here.
         */
        fun setAdvancedToggle(animated: Boolean) {
            if (advancedAvailable) {
                val targetString = if (simpleMode) {
                    R.string.simple_search
                } else {
                    R.string.advanced_search
                }
                if (animated) {
                    ViewStyleHelper.setTextWithoutAnimation(advancedToggle, getHolderString(targetString))
                } else {
                    advancedToggle.setText(targetString)
                }
            } else {
                ViewAnimator.create(advancedToggle, Transition2.ALPHA_OUT).also {
                    it.timing = (
                        if (animated) AnimationMode.ANIMATE else AnimationMode.INSTANT
                    )
                }.start()
            }
            ViewAnimator.create(applyButton, if (simpleMode) Transition2.ALPHA_IN else Transition2.ALPHA_OUT).also {
                it.timing = (if (animated) AnimationMode.ANIMATE else AnimationMode.INSTANT)
            }.start()
            ViewAnimator.create(resetButton, if (simpleMode) Transition2.ALPHA_IN else Transition2.ALPHA_OUT).also {
                it.timing = (if (animated) AnimationMode.ANIMATE else AnimationMode.INSTANT)
            }.start()
        }

        final override fun onCreate(args: Bundle?) {
            // Start hidden by default.
            animateVisibility(false, AnimationMode.INSTANT)
            // The listeners get an index: 0 for the background and apply, 1 for the advanced
            // toggle and reset.
            backgroundView.setOnClickListener(ToggleAlphaClickListener(this, 0))
            applyButton.setOnClickListener(CollapseClickListener(this, 0))

            // Example: isSimpleMode() true and canUseAdvanced() true makes the toggle available
            // and simpleMode false, so the first build uses advancedFields.
            advancedAvailable = isSimpleMode() && canUseAdvanced()
            simpleMode = !isSimpleMode()
            setAdvancedToggle(animated = false)
            advancedToggle.setOnClickListener(ToggleAlphaClickListener(this, 1))
            resetButton.setOnClickListener(CollapseClickListener(this, 1))

            // columnCount is still 0 here unless setup() ran before onCreate, because only
            // setup() sets it to 2.
            gridLayout.columnCount = columnCount
            var index = 0
            val count = colorResIds.size
            while (index < count) {
                // resolvedColors lives in the companion, so every instance shares it and each
                // onCreate overwrites it with colours from its own context.
                resolvedColors[index] = context.getColorCompat(colorResIds[index])
                index++
            }
            // With useDefaultValues set, the first build runs right away; otherwise it runs after
            // 1000 ms.
            scheduleLayout(useDefaultValues)
        }

        override fun onDestroy() {
            // Runs before host is nulled, because clearGrid untracks each child through host.
            clearGrid()
            // Release everything handed over by setup().
            search = null
            host = null
            onApply = null
            onClear = null
            // Drops a pending buildFields so it cannot run after search and host are released.
            handler.removeCallbacksAndMessages(null)
            fieldViews.clear()
        }

        /**
         * Stores what the form needs to build and commit, and records the starting state hash.
         */
        fun setup(
            search: Search<FIELD>,
            host: ViewTracker,
            isEditable: Boolean,
            useDefaultValues: Boolean,
            onApply: () -> Unit,
            onClear: () -> Unit
        ) {
            this.search = search
            this.host = host
            this.onApply = onApply
            this.onClear = onClear
            this.isEditable = isEditable
            this.useDefaultValues = useDefaultValues
            // Also serves as the open flag for animateVisibility, so the next call with false
            // animates a hide.
            initialized = true
            columnCount = 2
            // Baseline for the first commitFieldValues comparison.
            stateHash = search.stateHashCode()
        }

        /**
         * Every child is passed to host.untrackView before the grid empties, so the host's
         * tracking and the grid's children change together.
         */
        protected fun clearGrid() {
            for (childIndex in 0 until gridLayout.childCount) {
                host!!.untrackView(gridLayout.getChildAt(childIndex))
            }
            gridLayout.removeAllViews()
        }

        /**
         * Replaces any pending build, so calls made within the delay lead to one buildFields. It
         * also removes anything else posted on this handler.
         */
        fun scheduleLayout(immediate: Boolean) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ buildFields() }, if (immediate) 0 else 1000.toLong())
        }

        fun buildFields() {
            clearGrid()
            // cursor is a linear cell index that toGridPosition splits into column and row; it
            // only moves forward during one pass.
            val grid = GridCursor()
            val fields = if (simpleMode) simpleFields else advancedFields
            val rawColorCount = colorResIds.size
            fieldViews.clear()
            // Counts only the labels actually added, so label colours follow label order, not
            // field order.
            var fieldIndex = 0
            for (field in fields) {
                val height = getFieldRowSpan(field, isEditable)
                val minMax = field.searchType == FieldSearchType.MINMAX
                // The per-field cell arrays are resized to the number of inputs, which is two for
                // MINMAX and one otherwise.
                val fieldCount = if (minMax) 2 else 1
                grid.columns = IntArray(fieldCount)
                grid.rows = IntArray(fieldCount)
                grid.spans = IntArray(fieldCount)
                var position: IntArray
                // Example with two columns and span 1: the first CONTAINS field starts at cell 0,
                // column 0, so it skips a line and lands at cell 2 (column 0, row 1), leaving the
                // cursor at 3. The next CONTAINS field sits at column 1, row 1. A MINMAX field
                // then starts at cell 4, skips to 6, and places minimum at (0,3) and maximum at
                // (1,3).
                for (fieldIndex2 in 0 until fieldCount) {
                    val leftPrompt = minMax && fieldIndex2 == 0
                    position = grid.toGridPosition(grid.cursor)
                    // A min/max pair starts at the beginning of a line.
                    if (leftPrompt && position[0] != 0) {
                        grid.cursor += columnCount - position[0]
                        position = grid.toGridPosition(grid.cursor)
                    }
                    // Each new line leaves the line above it free for a caption.
                    if (position[0] == 0) {
                        grid.cursor += columnCount
                        position = grid.toGridPosition(grid.cursor)
                    }
                    grid.columns[fieldIndex2] = position[0]
                    grid.rows[fieldIndex2] = position[1]
                    grid.spans[fieldIndex2] = height
                    grid.cursor += height
                }
                // Cell directly above the first input, which is the line left free above; the
                // simple-mode label goes there. Example: first input at column 0, row 3 with two
                // columns gives (3-1)*2+0 = 4, which is column 0, row 2.
                grid.nextPosition = (grid.rows[0] - 1) * columnCount + grid.columns[0]
                val grid2 = gridLayout
                // The host's tracked-view set is passed to every input helper below.
                val views: MutableSet<View> = host!!.getViews()
                val context: Context = this.context

                val caption: String = getFieldTitle(context, field)
                val hint = getFieldCaption(context, field)
                // Example: title "Name" with an empty caption gives "Name"; title "Name" with
                // caption "Full name" gives "Full name".
                val placeholder = if (caption.isNotEmpty() && hint.isEmpty()) caption else hint

                // Create the field using the captions.
                val captions: Array<String> =
                    when (field.searchType) {
                        FieldSearchType.CONTAINS -> arrayOf(placeholder)
                        FieldSearchType.MINMAX -> {
                            arrayOf(
                                getHolderString(R.string.minimum),
                                getHolderString(R.string.maximum)
                            )
                        }
                        else -> throw IllegalArgumentException(
                            "Unsupported search type : " + field.searchType
                        )
                    }
                val numeric = field.type == FieldType.NUMERIC
                // The hint inside the input layout is enabled only for MINMAX, whose captions are
                // the minimum and maximum strings.
                val hideCaption = field.searchType != FieldSearchType.MINMAX
                // The focus-lost listener exists only outside simple mode, and only text inputs
                // receive it.
                val focusLostListener: Array<View.OnFocusChangeListener> = if (simpleMode) {
                    arrayOf()
                } else {
                    arrayOf(FocusLostListener(this))
                }
                // Creates one input per caption at the cell computed above for the same index,
                // adds its parent to the grid and keeps the EditText.
                val views1: Array<EditText> = Array(captions.size) {
                    val caption1 = captions[it]
                    val row = grid.rows[it]
                    val column = grid.columns[it]
                    val span = grid.spans[it]
                    val holder: TextInputs.TextInputHolder
                    if (numeric) {
                        holder = TextInputs.inflateInput(
                            grid2, caption1, true, TextInputs.InputType.NUMBER, views
                        )
                        // The cast relies on inflateInput with NUMBER returning a DecimalEditText.
                        val decimalView = holder.input as DecimalEditText
                        decimalView.useDefaultValue = false
                        decimalView.updateFormat(2, 6, BigDecimal(100000), BigDecimal.ZERO)
                    } else {
                        holder = TextInputs.createAutocompleteInput(grid2, caption1, views, *focusLostListener)
                    }
                    holder.inputLayout.isHintEnabled = !hideCaption
                    addToGrid(grid2, holder.parent, column, span, row)
                    holder.input
                }
                fieldViews.put(field, views1)
                val columnSpan = getFieldColumnSpan(field, isEditable)

                // Adds a coloured label on the free cell above the field, using the hint or else
                // the subtitle; nothing is added when both are empty.
                if (simpleMode) {
                    val caption1 = getFieldHint(context, field)
                    val label = if (caption1.isEmpty()) getFieldSubtitle(context, field) else caption1
                    if (label.isNotEmpty()) {
                        position = grid.toGridPosition(grid.nextPosition)
                        grid.columns = intArrayOf(position[0])
                        grid.rows = intArrayOf(position[1])
                        grid.spans = intArrayOf(columnSpan)
                        val grid3: GridLayout = gridLayout
                        // Colours cycle by label count: with five colour entries, the sixth label
                        // reuses the first colour.
                        val color = resolvedColors[fieldIndex % rawColorCount]
                        val row = grid.rows.get(0)
                        val column = grid.columns.get(0)
                        val columnSpan1 = grid.spans.get(0)
                        val textView = TalrerelTextView(context)
                        textView.setText(label)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_small))
                        textView.setGravity(Gravity.START)
                        textView.setTextColor(color)
                        textView.setPadding(padding[0], padding[1], padding[2], padding[3])
                        addToGrid(grid3, textView, /*column*/column, /*columnSpan*/columnSpan1, /*row*/row)
                        fieldIndex += 1
                    }
                }
            }
            // Called even when no fields were built, with an empty map.
            onFieldsCreated(fieldViews)
        }

        /**
         * Resets the search, then saves every field's input texts in input order (minimum before
         * maximum). Returns true only when the new state hash differs from the stored one, and
         * stores the new hash in either case. With no inputs, only the reset affects the hash.
         */
        fun commitFieldValues(): Boolean {
            search!!.reset()
            for ((key, views) in fieldViews) {
                val values = Array(views.size) { i -> views[i].getText().toString() }
                search!!.saveValue(key, *values)
            }
            val currentStateHash = search!!.stateHashCode()
            val stateChanged = stateHash != currentStateHash
            stateHash = currentStateHash
            return stateChanged
        }

        /** Whether the form is shown (the flag that animateVisibility keeps). */
        val isOpen: Boolean get() = initialized

        fun animateVisibility(visible: Boolean, animationType: AnimationMode) {
            // The initialized flag doubles as the current visibility, so repeated calls with the
            // same value don't restart animations. setup() sets it to true, which is why the
            // initial hide in onCreate only animates after setup.
            if (initialized == visible) {
                return
            }
            initialized = visible
            // Background, then the container once it is done.
            ViewAnimator.create(backgroundView, if (visible) Transition2.ALPHA_IN else Transition2.ALPHA_OUT)
                .also {
                    it.timing = animationType
                    it.hideOnEnd = true
                    // The container animation starts only from the background's onEnd, so it
                    // always follows the background. The inner background and buttons start at the
                    // same time as the background.
                    it.onEnd = {
                        val containerAnimator = ViewAnimator.create(
                            containerView,
                            if (visible) Transition2.ALPHA_IN else Transition2.ALPHA_OUT
                        )
                        containerAnimator.hideOnEnd = true
                        containerAnimator.timing = animationType
                        containerAnimator.start()
                    }
                }
                .start()
            ViewAnimator.create(innerBackgroundView, if (visible) Transition2.FROM_SIDE_VERTICAL else Transition2.TO_THE_BOTTOM)
                .also {
                    it.interpolator = FastOutSlowInInterpolator()
                    it.timing = animationType
                }
                .start()
            ViewAnimator.create(buttonsView, if (visible) Transition2.FROM_SIDE_VERTICAL else Transition2.TO_THE_BOTTOM)
                .also {
                    it.duration = 380
                    it.timing = animationType
                }
                .start()
        }

        /**
         * Width 0 with weight 1 in the column spec lets columns share the width by weight. Each
         * view takes one row, and any existing layout params are copied first.
         */
        private fun addToGrid(gridLayout: GridLayout, view: View, column: Int, span: Int, row: Int) {
            val layoutParams =
                if (view.layoutParams != null) GridLayout.LayoutParams(view.layoutParams)
                else GridLayout.LayoutParams()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = 0
            layoutParams.columnSpec = GridLayout.spec(column, span, 1f)
            layoutParams.rowSpec = GridLayout.spec(row, 1, 1f)
            layoutParams.setGravity(Gravity.NO_GRAVITY)
            gridLayout.addView(view, layoutParams)
        }

        /**
         * Writes stored values back into the inputs. Numeric CONTAINS uses the main value, and
         * numeric MINMAX uses the minimum for index 0 and the maximum for index 1; null becomes
         * empty text. Text fields use textMainValue for every index. The texts array length
         * matches the inputs buildFields created for the same search type.
         */
        fun restoreFieldTexts() {
            for ((item1, views) in fieldViews) {
                val texts: Array<String?> = when (item1.searchType) {
                    FieldSearchType.CONTAINS -> arrayOfNulls(1)
                    FieldSearchType.MINMAX -> arrayOfNulls(2)
                    else -> throw IllegalArgumentException(
                        "Unsupported search type : " + item1.searchType
                    )
                }
                for (i in texts.indices) {
                    texts[i] =
                        when (item1.type) {
                            FieldType.NUMERIC -> when {
                                item1.searchType == FieldSearchType.CONTAINS -> item1.numericMainValue?.toPlainString()
                                i == 0 -> item1.numericMinValue?.toPlainString()
                                else -> item1.numericMaxValue?.toPlainString()
                            } ?: ""
                            FieldType.TEXT -> item1.textMainValue ?: ""
                            else -> throw IllegalArgumentException("Unsupported type : ${item1.type}")
                        }
                }
                for (i in views.indices) {
                    views[i].setText(texts[i])
                }
            }
        }

        /**
         * Scratch state for one buildFields pass: the cell cursor, plus the columns, rows and
         * spans of the inputs being placed for the current field.
         */
        private inner class GridCursor {
            var rows: IntArray = intArrayOf()
            var columns: IntArray = intArrayOf()
            var spans: IntArray = intArrayOf()
            var cursor: Int = 0
            var nextPosition: Int = 0

            /**
             * Returns [column, row]; with two columns, cell 5 becomes [1, 2].
             */
            fun toGridPosition(absolutePosition: Int): IntArray {
                return intArrayOf(
                    absolutePosition % columnCount,
                    absolutePosition / columnCount
                )
            }
        }

        companion object {
            /**
             * Label colours, in the order they cycle.
             */
            @ColorRes
            private val colorResIds = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            @ColorInt
            private val resolvedColors = IntArray(colorResIds.size)
        }
    }
}
