package app.cache.listener

import android.widget.SeekBar
import java.math.BigDecimal
import java.math.RoundingMode

public class SeekBarChangeHandler(public val slider: SliderItem) : SeekBar.OnSeekBarChangeListener {

    public override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val slider1 = slider
        // Maps progress to progress × step + minValue, rounded half-up to decimalPlaces. For
        // example, 150 × 0.01 + 1.0 gives 2.5.
        BigDecimal(progress.times(slider1.step).plus(slider1.minValue))
            .setScale(slider1.decimalPlaces, RoundingMode.HALF_UP)
            .toDouble(  )
            .let { newValue ->
                slider1.changeListener(slider1, newValue)
                // fromUser is not checked, so programmatic progress changes also reach the
                // listener. currentValue is then reread from selection, not taken from newValue.
                slider1.selection(seekBar.context)
                    .let{ selected ->
                        slider1.currentValue = selected
                    }
            }
    }

    public override fun onStartTrackingTouch(seekBar: SeekBar): Unit = Unit
    public override fun onStopTrackingTouch(seekBar: SeekBar): Unit = Unit
}
