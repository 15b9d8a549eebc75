/*
 * Declares the calls a configuration screen answers: banner and price display, loading and error
 * states, category and item choosers, saving and loading a Configuration, file display and
 * send-target selection. Callers drive the screen only through these methods, and the nested enums
 * carry the chosen send target and the banner's combined enabled and collapsed flags.
 */
package app.ui.callback

import app.configurator4.ConfiguratorView
import app.configurator4.InAppConfiguration
import metrics.Metrics as Filter
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import java.io.File

interface ConfigurationView {
    fun updateBanner(banner: BannerState, showPrice: Boolean, recap: TopBannerRecap?)

    fun showPointOfInformation(pointOfInformation: PointOfInformation)

    fun hideBanner()

    /**
     * Filter here is the import alias for metrics.Metrics.
     */
    fun showFilter(filter: Filter)

    fun showConfiguration(configuration: Configuration)

    fun showCategoryChooser(viewModel: ConfigurationViewCategoryChooser)

    fun displayConfiguration(configuration: Configuration)

    fun saveConfiguration(configuration: Configuration)

    fun loadConfiguration(configuration: Configuration?)

    fun showSaveDialog()

    fun setBannerCollapsed(collapsed: Boolean)

    fun showLoading()
    fun hideLoading()

    fun showError()

    fun hideError()

    fun showItemSelection(config: InAppConfiguration)

    /**
     * flag defaults to false, so callers may pass only the button list.
     */
    fun updateButtons(buttons: List<ConfiguratorView.PanelSection>, flag: Boolean = false)

    fun setSendTarget(sendTarget: SendTarget)

    fun showSuccess()
    fun onSendTargetSelected(sendTarget: SendTarget)

    fun onPause2()
    fun closeSettings()

    fun hasUnsavedChanges(): Boolean
    fun hideKeyboard()

    fun showWarnings()
    fun isSendingEnabled(): Boolean
    fun pause3dFragment()
    fun showRating()
    fun hideRating()

    fun showTopBanner()
    fun showPrice()

    /** True when the view consumed the back press. */
    fun onBackPressed(): Boolean
    fun hideCategoryChooser()
    fun showFile(file: File)
    fun hideFile()
    fun showSavingDenied()
    fun scrollToTop()
    fun refresh()
    fun reset()
    fun clear()

    /**
     * NONE lets a caller state that no send target is set.
     */
    enum class SendTarget {
        CART, DIRECT_SEND, NONE,
    }

    /**
     * Each constant fixes both flags, for example ENABLED_COLLAPSED gives isEnabled true and
     * isCollapsed true, and the four constants cover every combination.
     */
    enum class BannerState(val isEnabled: Boolean, val isCollapsed: Boolean) {
        DISABLED(false, false),
        DISABLED_COLLAPSED(false, true),
        ENABLED(true, false),
        ENABLED_COLLAPSED(true, true),
    }
}
