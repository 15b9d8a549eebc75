/*
 * Describes a settings row of type SLIDER whose currentValue comes from the selection function at
 * construction and on refresh. Its SeekBarChangeHandler maps progress through minValue, step and
 * decimalPlaces and reports the result through changeListener.
 */
package app.cache.listener

import android.content.Context

public class SliderItem(context: Context, position: Int, public val label: String, public var minValue: Double, public var maxValue: Double, public val selection: (Context) -> Double, public val changeListener: (SliderItem, Double) -> Unit) : SettingItem(SettingItem.SettingItemType.SLIDER, position) {

    /**
     * step, decimalPlaces, minValue, maxValue and currentValue are not compared, so sliders that
     * differ only there are equal.
     */
    override fun equals(other: Any?): Boolean = if (!super.equals(other)) false
                                                       else if (other !is SliderItem) false
                                                       else if (label != other.label) false
                                                       else if (selection !== other.selection) false
                                                       else seekBarListener == other.seekBarListener

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + selection.hashCode()
        return 31 * result + seekBarListener.hashCode()
    }

    /**
     * Built during construction and passed this before currentValue is set; the handler's
     * constructor only stores the reference.
     */
    internal val seekBarListener: SeekBarChangeHandler = SeekBarChangeHandler(this)

    public var step: Double = 0.01

    public override fun refresh(context: Context) {
        currentValue = selection(context)
    }

    public var decimalPlaces: Int = 2
    public var currentValue: Double = selection(context)
}
