/*
 * Registers six screenshot overlay options, each mapping an index and integer resource to a
 * RecapLayout. The choice is persisted by name under its own key, with the default from
 * inn_screenshot_overlay_mode. Unlike the dimension modes, the none option here carries
 * RecapLayout.NONE rather than null.
 */
package app.screenshot.modes

import androidx.annotation.IntegerRes
import app.configurator.ScreenshotNamer.RecapLayout
import com.talrerel.quadenix.android.acova.R

object OverlayModeSettings : ModeRegistry<RecapLayout>() {
    @IntegerRes
    override fun getResId() = R.integer.inn_screenshot_overlay_mode

    private const val storageKey = "CONFIGURATOR_SCREENSHOT_OVERLAY"
    override fun getStorageKey() = storageKey

    /**
     * Indexes 0 to 5 are the only ones saveOption can find; any other index fails its assertion.
     */
    override fun createOptions() = listOf(
            ModeOption(0, R.integer.inn_screenshot_overlay_mode_none, "screenshot_overlay_mode_none", RecapLayout.NONE),
            ModeOption(1, R.integer.inn_screenshot_overlay_mode_customer_project, "screenshot_overlay_mode_customer_project", RecapLayout.CUSTOMER_PROJECT),
            ModeOption(2, R.integer.inn_screenshot_overlay_mode_furnitures, "screenshot_overlay_mode_furnitures", RecapLayout.FURNITURES),
            ModeOption(3, R.integer.inn_screenshot_overlay_mode_furniture_themes, "screenshot_overlay_mode_furniture_themes", RecapLayout.FURNITURE_THEMES),
            ModeOption(4, R.integer.inn_screenshot_overlay_mode_shade_oriented, "screenshot_overlay_mode_shade_oriented", RecapLayout.SHADE_ORIENTED),
            ModeOption(5, R.integer.inn_screenshot_overlay_mode_simple_text, "screenshot_overlay_mode_simple_text", RecapLayout.SIMPLE_TEXT)
    )
}
