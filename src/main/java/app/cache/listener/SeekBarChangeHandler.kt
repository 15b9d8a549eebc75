/*
 * Turns seek bar progress into a slider value and hands it to the slider's changeListener. It then
 * re-reads the slider's selection into currentValue.
 */
package app.cache.listener

import android.widget.SeekBar
import java.math.BigDecimal
import java.math.RoundingMode

public class SeekBarChangeHandler(public val slider: SliderItem) : SeekBar.OnSeekBarChangeListener {

    public override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The value is progress times step plus minValue, rounded half up to decimalPlaces; with
        // step 0.01, minValue 1.0 and progress 37 it gives 1.37. fromUser is ignored, so changes
        // made by code notify as well.
        BigDecimal(progress.times(slider.step).plus(slider.minValue))
            .setScale(slider.decimalPlaces, RoundingMode.HALF_UP)
            .toDouble(  )
            .let { newValue ->
                slider.changeListener(slider, newValue)
                slider.selection(seekBar.context)
                    .let{ selected ->
                        slider.currentValue = selected
                    }
            }
    }

    public override fun onStartTrackingTouch(seekBar: SeekBar): Unit = Unit
    public override fun onStopTrackingTouch(seekBar: SeekBar): Unit = Unit
}
