/*
 * Pushes the presenter's price mode and the recap to every configuration view's banner. priceMode
 * is read when the action runs, not when it is built, and collapsed is passed inverted, so views
 * receive true for an expanded banner.
 */
package app.configurator4

import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import kotlin.jvm.internal.Lambda
import app.configurator3.ConfiguratorController

internal class TopBannerUpdateAction(
    private val controller: ConfiguratorPresenter,
    private val collapsed: Boolean,
    private val recap: TopBannerRecap?,
) : Lambda<Unit>(1), (ConfiguratorController) -> Unit {
    override fun invoke(configurator: ConfiguratorController) {
        for (view in configurator.views.configurationViews) {
            view.updateBanner(
                controller.priceMode,
                !collapsed,
                recap
            )
        }
    }
}
