/*
 * Handles a contrast slider change: it stores the value as a float under CONTRAST_VALUE and asks
 * the settings callback, if set, to update the slider item.
 */
package app.fragments

import app.cache.listener.SliderItem
import app.configurator2.AppController
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

class ContrastSliderChange(private val settingsController: SettingsController) : (SliderItem, Double) -> Unit, Lambda<Unit>(2) {
    override fun invoke(slider: SliderItem, value: Double) {
        with(AppParameters) {
            // The Double is narrowed to Float before storing, and activity!! throws if the
            // settings controller has no activity.
            AppParameters.setFloatParameter(settingsController.activity!!, "CONTRAST_VALUE", value.toFloat())
        }
        settingsController.callback?.updateItem(slider)
        // Before the chooser has started the value is only saved; once started, its UI is
        // refreshed.
        if (!AppController.getChooserState().isStarted) return
        AppController.getChooserState().refreshUi()
    }
}
