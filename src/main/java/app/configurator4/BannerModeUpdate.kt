/*
 * Recomputes the presenter's top-banner price mode and builds the recap data for the banner. It
 * then passes both to a TopBannerUpdateAction through runControllerOp, so every configuration view
 * redraws its banner with the new mode.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import app.ui.callback.ConfigurationView.BannerState
import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda
import app.configurator2.AppController
import app.configurator3.ConfiguratorController

internal class BannerModeUpdate(
    private val controller: ConfiguratorPresenter,
    private val collapsed: Boolean,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        val projectState = configurator.projectController.projectState
        // Four-way choice. If the recap feature is off, the mode is DISABLED whatever the AR
        // state. Otherwise the single configuration's banner mode picks enabled or disabled, and
        // arMode picks the collapsed variant; for example, an enabled banner with arMode true
        // gives ENABLED_COLLAPSED.
        controller.priceMode =
            if (!ModelConfiguration.isConfiguratorBannerRecapEnabled) BannerState.DISABLED
            else if (TopBannerRecap.bannerMode(projectState.getSingleConfiguration())
                    .isBannerEnabled
            ) {
                if (controller.arMode) BannerState.ENABLED_COLLAPSED
                else BannerState.ENABLED
            } else {
                if (controller.arMode) BannerState.DISABLED_COLLAPSED
                else BannerState.DISABLED
            }
        // No recap is built when the chosen mode is not enabled, when collapsed is requested, or
        // when there is no single configuration. ShadeCountUpdate is passed as the per-category
        // count callback.
        val recap = if (!controller.priceMode.isEnabled || collapsed) null else projectState.getSingleConfiguration()?.let {
            TopBannerRecap(
                it,
                projectState.project,
                configurator.projectController.selectedAccessory,
                DataLayerRegistry.shadeCategoryData.loadBannerCategories(),
                configurator.projectController.findShadeCategory(),
                ShadeCountUpdate
            )
        }
        controller.runControllerOp(
            TopBannerUpdateAction(
                controller,
                collapsed,
                recap
            )
        )
    }
}
