/*
 * Registers the four screenshot dimension modes, from none, whose value is null, to pretty lines.
 * The default comes from inn_screenshot_dimension_mode, and the choice is persisted under its own
 * key.
 */
package app.screenshot.modes

import androidx.annotation.IntegerRes
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.DimensionDisplayMode

object DimensionModeSettings : ModeRegistry<DimensionDisplayMode>() {
    @IntegerRes
    override fun getResId() = R.integer.inn_screenshot_dimension_mode

    private const val storageKey = "CONFIGURATOR_SCREENSHOT_DIMENSIONS"
    override fun getStorageKey() = storageKey

    /**
     * The name strings are what saveOption stores, so renaming one makes earlier saved choices
     * fall back to the default.
     */
    override fun createOptions() = listOf(
            ModeOption(0, R.integer.inn_dimension_mode_none, "dimension_mode_none", null),
            ModeOption(1, R.integer.inn_dimension_mode_classic, "dimension_mode_classic", DimensionDisplayMode.BOX),
            ModeOption(2, R.integer.inn_dimension_mode_cityfurniture, "dimension_mode_cityfurniture", DimensionDisplayMode.CITY_FURNITURE),
            ModeOption(3, R.integer.inn_dimension_mode_pretty_lines, "dimension_mode_pretty_lines", DimensionDisplayMode.PRETTY_LINES)
    )
}
