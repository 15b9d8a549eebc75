package app.fragments

import app.cache.listener.SliderItem
import app.configurator2.AppController
import app.settings.AppParameters

/**
 * Stores the saturation chosen with a slider and refreshes what depends on it.
 * @property screen The associated [SettingsController].
 */
class SaturationSliderHandler(private val screen: SettingsController) : (SliderItem, Double) -> Unit {
    override fun invoke(sliderItem: SliderItem, value: Double) {
        // The value is saved before the listener and the refresh run, so both follow the new
        // saturation.
        AppParameters.setFloatParameter(
            screen.activity!!,
            "SATURATION_VALUE",
            value.toFloat()
        )
        if (screen.callback != null) {
            screen.callback!!.updateItem(sliderItem)
        }
        // A refresh happens only when the chooser state is ready; otherwise the stored value is
        // just kept.
        if (AppController.getChooserState().isReady()) {
            AppController.getChooserState().refresh()
        }
    }
}
