/*
 * Handles a luminosity slider change: it stores the value as a float under LUMINOSITY_VALUE and
 * asks the settings callback, if set, to update the slider item.
 */
package app.fragments

import app.cache.listener.SliderItem
import app.configurator2.AppController
import app.settings.AppParameters
import kotlin.jvm.internal.Lambda

class LuminositySliderChange(private val settingsController: SettingsController) : (SliderItem, Double) -> Unit, Lambda<Unit>(2) {
    override fun invoke(slider: SliderItem, value: Double) {
        with(AppParameters) {
            // The Double is narrowed to Float, and activity!! throws if the settings controller
            // has no activity.
            AppParameters.setFloatParameter(settingsController.activity!!, "LUMINOSITY_VALUE", value.toFloat())
        }
        settingsController.callback?.updateItem(slider)
        // Unlike the contrast handler, a started chooser is restarted through onRestart rather
        // than only having its UI refreshed.
        if (!AppController.getChooserState().isStarted) return
        AppController.getChooserState().onRestart()
    }
}
