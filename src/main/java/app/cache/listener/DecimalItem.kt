/*
 * Models a settings row that holds a decimal number. The current value is read from the value
 * function as a BigDecimal at construction, again on refresh, and again after each change passes
 * through the public changeListener wrapper. DecimalRange groups the digit limits and bounds for
 * that number and compares them field by field.
 */
package app.cache.listener

import android.content.Context
import app.util.combineHash
import app.util.equalsNullable
import java.math.BigDecimal

public class DecimalItem(context: Context, position: Int, public val label: String, public val value: (Context) -> Double, changeListener: (Context, Double) -> Unit, public val range: DecimalRange) : SettingItem(SettingItem.SettingItemType.DECIMAL, position) {

    /**
     * Equality needs the same type and position from SettingItem, an equal label, the very same
     * value function and DecimalRange instances, and an equal changeListener.
     */
    public override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is DecimalItem) false
                                                       else if (label != other.label) false
                                                       else if (value !== other.value) false
                                                       else if (range !== other.range) false
                                                       else changeListener == other.changeListener

    public override fun hashCode(): Int = super.hashCode().combineHash(label).combineHash(value).combineHash(range).combineHash(changeListener)

    public override fun refresh(context: Context) {
        // BigDecimal(Double) keeps the exact binary value, so a supplier returning 0.1 yields
        // 0.1000000000000000055511151231257827021181583404541015625, and NaN or infinity throws
        // NumberFormatException.
        currentValue = BigDecimal(value(context))
    }
    /**
     * The constructor parameter shadows this property inside the initializer, so the caller's
     * listener runs first and only then is value re-read, letting currentValue show whatever that
     * listener stored.
     */
    public val changeListener: (Context, Double) -> Unit = { context, newValue ->
        changeListener(context, newValue)
        currentValue = BigDecimal(value(context))
    }

    internal var currentValue: BigDecimal = BigDecimal(value(context))

    public class DecimalRange(public val integerDigits: Int, public val fractionDigits: Int, public val maxValue: BigDecimal, public val minValue: BigDecimal) {

        public override fun equals(other: Any?): Boolean = if (other !is DecimalRange) false
                                                           else if (!integerDigits.equalsNullable(other.integerDigits)) false
                                                           else if (!fractionDigits.equalsNullable(other.fractionDigits)) false
                                                           else if (!maxValue.equalsNullable(other.maxValue)) false
                                                           else minValue.equalsNullable(other.minValue)

        public override fun hashCode(): Int = 0
            .combineHash(integerDigits)
            .combineHash(fractionDigits)
            .combineHash(maxValue)
            .combineHash(minValue)
    }
}
