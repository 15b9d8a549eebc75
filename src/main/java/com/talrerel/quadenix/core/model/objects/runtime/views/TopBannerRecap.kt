/*
 * Builds the banner items shown for a configuration and decides which kind of top banner, if any,
 * a configuration gets. The constructor only passes its arguments to
 * ProjectRecapView.forBannerRecap and keeps the resulting items, computed once when the object is
 * built. bannerMode lives in the companion object, so it can pick a mode before any instance
 * exists.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory

class TopBannerRecap(
    configuration: Configuration,
    project: Project,
    selectedAccessory: Accessory?,
    chooserCategories: List<ShadeCategory>,
    selectedShadeCategory: ShadeCategory?,
    availableShadesFiller: (ShadeCategory, Shade) -> Unit,
) {
    val items: List<ConfigurationViewItem> = ProjectRecapView
        .forBannerRecap(
            configuration = configuration,
            project = project,
            selectedAccessory = selectedAccessory,
            chooserCategories = chooserCategories,
            selectedShadeCategory = selectedShadeCategory,
            availableShadesFiller = availableShadesFiller,
        ).items

    companion object {
        fun bannerMode(selectedConfiguration: Configuration?): TopBannerMode {
            // All conditions must hold: the global flag is on, the configuration is non-null and
            // has furniture, and it has at least one accessory or shade. A null configuration
            // makes the safe call yield null, so the comparison with true fails. Example: flag on,
            // furniture present, zero accessories and two shades gives true.
            val canDisplayBanner =
                ModelConfiguration.isConfiguratorBannerRecapEnabled &&
                        selectedConfiguration?.hasFurniture() == true &&
                        (
                                selectedConfiguration.accessories().isNotEmpty() ||
                                        selectedConfiguration.shades().isNotEmpty()
                                )

            return if (canDisplayBanner) {
                when {
                    // The !! is reached only when canDisplayBanner is true, which needs
                    // hasFurniture() == true on a non-null configuration. Modular is checked
                    // first, so a modular configuration that also has a collection gets
                    // BANNER_MODULAR.
                    selectedConfiguration!!.isModular() -> TopBannerMode.BANNER_MODULAR
                    selectedConfiguration.hasCollection() -> TopBannerMode.BANNER_PRODUCT_CHOOSER
                    else -> TopBannerMode.BANNER
                }
            } else {
                // Reached when any banner condition fails, including a null configuration.
                TopBannerMode.NO_BANNER
            }
        }
    }
}
