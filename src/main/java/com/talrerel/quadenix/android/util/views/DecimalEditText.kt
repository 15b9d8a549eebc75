package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.graphics.Rect
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.AttributeSet
import com.talrerel.quadenix.android.acova.R
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Somes behaviours are intended to be applied to this field :
 * <br></br>* To preserve datas consistency, the input number will be formatted on focus loss only
 * <br></br>* To preserve datas consistency, the entered number must be limited between two values
 * <br></br>* If no value is entered, no value will be saved into the model. Don't create explicitly a 0 if we
 * don't let the user change its mind
 */
private const val DEFAULT_MIN_VALUE = -1000000
/**
 * These defaults apply when no attribute set is given or an attribute is absent; readAttributes
 * turns them into BigDecimal.
 */
private const val DEFAULT_MAX_VALUE = 1000000

private const val DEFAULT_INTEGER_DIGITS_COUNT = 3

private const val DEFAULT_FRACTION_DIGITS_COUNT = 2

class DecimalEditText : TalrerelEditText {
    /**
     * Get the formatting rule for this input type
     *
     * @return The formatting rule in this field
     */
    private lateinit var format: DecimalFormat

    /**
     * Get the lowest possible value acceptable in this input
     *
     * @return a BigDecimal instance
     */
    lateinit var minValue: BigDecimal

    /**
     * Get the highest possible value acceptable in this input
     *
     * @return a BigDecimal instance
     */
    lateinit var maxValue: BigDecimal
    /**
     * Testing if the default value has to be used
     *
     * @return true if default value has to be used
     */
    /**
     * Whether we have to keep the default value or not
     *
     * @param useDefaultValue
     */
    var useDefaultValue = false

    /**
     * Get / Set the listener which will be notified of edition
     *
     * @return The current listener
     */
    var listener: ((Context, Double)->Unit)? = null

    /**
     * Constructors
     */
    constructor(context: Context) : super(context) {
        // The lateinit fields need a value before readAttributes runs, which replaces these zeros
        // with defaults or attribute values.
        minValue = BigDecimal.ZERO
        maxValue = BigDecimal.ZERO
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        minValue = BigDecimal.ZERO
        maxValue = BigDecimal.ZERO
        readAttributes(attrs)
    }

    /**
     * Updates the type of input
     *
     * @param fractionDigits Max numbers of fraction digits
     * @param integerDigits  Max numbers of integer digits
     * @param maxValue       The maximum value allowed
     * @param minValue       The minimal value allowed
     */
    fun updateFormat(
        fractionDigits: Int,
        integerDigits: Int, maxValue: BigDecimal, minValue: BigDecimal
    ) {
        this.minValue = minValue
        this.maxValue = maxValue
        // Builds a DecimalFormat pattern from ZERO_DIGIT ('#', an optional digit). Example: 3
        // integer and 2 fraction digits give "###.##", so 5.0 formats as "5".
        val pattern = StringBuilder(6)
        for (i in 0 until integerDigits) {
            pattern.append(ZERO_DIGIT)
        }

        // Decimal separator
        if (fractionDigits > 0) {
            pattern.append(DECIMAL_SEPARATOR_DOT)
        }
        for (i in 0 until fractionDigits) {
            pattern.append(ZERO_DIGIT)
        }
        format = DecimalFormat(pattern.toString())
        val formatSymbols = format.decimalFormatSymbols
        // The separator is forced to '.' in every locale, matching the only separator
        // DecimalInputFilter accepts.
        formatSymbols.decimalSeparator = DECIMAL_SEPARATOR_DOT[0]
        format.decimalFormatSymbols = formatSymbols
        // Replaces every filter on the field, so any filter set earlier is dropped.
        filters = arrayOf<InputFilter>(DecimalInputFilter(integerDigits, fractionDigits))
    }

    /**
     * Formats the entered number value and stores it in the model
     *
     * @return The entered number
     */
    fun commitValue(useDefaultValue: Boolean): BigDecimal? {
        var commitedValue: BigDecimal? = null
        // Empty text with useDefaultValue clears the field and returns null, so nothing is stored.
        if (useDefaultValue && this.text.isNullOrEmpty()) {
            setText(null)
            return commitedValue
        }

        commitedValue = try {
            // Clamps through Double. Example: with range -1000000..1000000, an entry of 2500000
            // commits 1000000. Text that does not parse, such as "." or an empty field reaching
            // here, commits minValue.
            val lowestValue = minValue.toDouble()
            val highestValue = maxValue.toDouble()
            // Validate our number
            val number = text.toString().toDouble()
            BigDecimal.valueOf(max(lowestValue, min(highestValue, number)))
        } catch (e: NumberFormatException) {
            minValue
        }
        setTextUnfiltered(if (commitedValue == null) {
            null
        } else {
            format.format(commitedValue)
        })

        return commitedValue
    }

    override fun onFocusChanged(hasFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!hasFocus) {
            // The flag is negated: with useDefaultValue true, an empty field commits minValue and
            // notifies the listener; with it false, the field is cleared and no listener is
            // called.
            val enteredValue = commitValue(!useDefaultValue)
            if (enteredValue != null) {
                // Runs after the text is reformatted and before the base class handles the focus
                // change.
                listener?.invoke(context, enteredValue.toDouble())
            }
        }
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect)
    }

    /**
     * Replace the current value in the editText
     *
     * @param pValue Value to set in the editText, limited between the minimal and maximal values
     */
    fun setValue(pValue: BigDecimal) {
        // These comparisons use compareTo, so scale is ignored: 5.0 and 5.00 count as equal.
        val validValue: BigDecimal = if (maxValue < pValue) {
            maxValue
        } else if (minValue > pValue) {
            minValue
        } else {
            pValue
        }
        setTextUnfiltered(format.format(validValue.toDouble()))
    }

    private fun setTextUnfiltered(value: String?) {
        val currentFilters = filters
        filters = arrayOf<InputFilter>()
        setText(value)
        filters = currentFilters
    }

    private fun readAttributes(attrs: AttributeSet?) {
        var integerDigits = DEFAULT_INTEGER_DIGITS_COUNT
        var fractionDigits = DEFAULT_FRACTION_DIGITS_COUNT
        minValue = BigDecimal(DEFAULT_MIN_VALUE)
        maxValue = BigDecimal(DEFAULT_MAX_VALUE)
        inputType = (
                InputType.TYPE_CLASS_NUMBER
                        or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DecimalEditText)
            integerDigits = typedArray.getInteger(R.styleable.DecimalEditText_integerDigits, DEFAULT_INTEGER_DIGITS_COUNT)
            fractionDigits = typedArray.getInteger(R.styleable.DecimalEditText_fractionDigits, DEFAULT_FRACTION_DIGITS_COUNT)
            // Limits pass through Float, so fractional bounds carry float error: 0.1 becomes
            // 0.100000001490116119384765625.
            minValue = BigDecimal(typedArray.getFloat(R.styleable.DecimalEditText_minValue, minValue.toFloat()).toDouble())
            maxValue = BigDecimal(typedArray.getFloat(R.styleable.DecimalEditText_maxValue, maxValue.toFloat()).toDouble())
            typedArray.recycle()
        }

        // Must run last. It creates format, which commitValue and setValue need, and installs the
        // input filter.
        updateFormat(fractionDigits, integerDigits, maxValue, minValue)
    }

    /**
     * An inputFilter that filters the entered number with a RegEx
     */
    class DecimalInputFilter(integerDigits: Int, fractionDigits: Int) :
        InputFilter {
        /**
         * Example with 3 and 2: "123.45", "12." and "." are accepted; "1234" and "1.234" are not.
         * The pattern has no minus sign, so negative values cannot be typed.
         */
        private val pattern: Pattern = Pattern.compile(
            "[0-9]{0,$integerDigits}+((\\.[0-9]{0,$fractionDigits})?)||(\\.)?"
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Build the entered string with the source inserted
            val builder = StringBuilder(6)
            // Rebuilds the text as it would be after the edit: the start of dest, the inserted
            // source span, then the rest of dest.
            builder.append(dest, 0, dstart)
                .append(source, start, end)
                .append(dest, dend, dest.length)
            // Match the string with the regex
            val matcher = pattern.matcher(builder.toString())
            // Deletions (empty source) are always kept, even if the result fails the pattern.
            // Returning "" drops the insertion; null keeps it.
            return if (!matcher.matches() && source.isNotEmpty()) {
                // Reject the substring if doesn't match the regex
                ""
            } else null
        }

    }

    companion object {
        private val ZERO_DIGIT = '#'
        private val DECIMAL_SEPARATOR_DOT = "."
    }
}
