package configurator.toolbox

import app.commands.CommandToggleFlag
import app.configurator4.ConfiguratorView.Toolbox
import app.configurator4.InAppConfiguration as PartChooserTarget
import app.ui.callback.ConfigurationView.BannerState
import com.talrerel.quadenix.core.model.utils.parts.AutoApplyMode
import configurator.managers.TaskManager

/**
 * The toolbox of the configurator, run by the controller's presenter; keeps the banner and point
 * flags that the saved state holds.
 */
class ToolboxControllerImpl : TaskManager<ToolboxControllerImpl>(), ToolboxController {
    /** The part chooser target waiting for the toolbox to open. */
    var pendingTarget: PartChooserTarget? = null

    var isPoiiEnabled = false
    var isPoicEnabled = false
    var isMultiselectionEnabled = false
    var isBannerCollapsed = false
    var isMeasurable = false

    override var currentToolbox: Toolbox
        get() = controller?.presenter?.getToolbox() ?: Toolbox.NO_TOOLBOX
        set(value) {
            setToolbox(value)
        }

    val bannerState: BannerState
        get() = when {
            controller?.isStarted != true -> if (isBannerCollapsed) BannerState.DISABLED_COLLAPSED else BannerState.DISABLED
            isBannerCollapsed -> BannerState.ENABLED_COLLAPSED
            else -> BannerState.ENABLED
        }

    override fun toggleToolbox(toolbox: Toolbox) {
        controller?.presenter?.toggleToolbox(toolbox)
    }

    override fun setToolbox(toolbox: Toolbox) {
        controller?.presenter?.openToolbox(toolbox)
    }

    override fun openPartChooser(target: PartChooserTarget, opened: Boolean) {
        val presenter = controller?.presenter
        if (presenter == null) {
            pendingTarget = target
            return
        }
        pendingTarget = null
        presenter.applyConfigurationState(target, opened)
    }

    override fun restoreDisplay() {
        val target = pendingTarget
        if (target != null) {
            openPartChooser(target, true)
        }
        refresh(null)
    }

    fun autoApplyMode(): AutoApplyMode = controller?.presenter?.autoApplyMode ?: AutoApplyMode.DEFAULT

    @JvmName("switchPoiiEnabled")
    fun setPoiiEnabled(enabled: Boolean) {
        if (isPoiiEnabled == enabled) return
        isPoiiEnabled = enabled
        // The presenter's info mode shows the engine's information points (CommandShowInfoPoi) or
        // hides them (CommandEditorAction 0); the refresh gives the button its state.
        controller?.presenter?.setLoading(enabled)
        refresh(null)
    }

    @JvmName("switchPoicEnabled")
    fun setPoicEnabled(enabled: Boolean) {
        if (isPoicEnabled == enabled) return
        isPoicEnabled = enabled
        refresh(null)
    }

    /** Multiselection is the engine's multiselection flag. */
    @JvmName("switchMultiselectionEnabled")
    fun setMultiselectionEnabled(enabled: Boolean) {
        if (isMultiselectionEnabled == enabled) return
        isMultiselectionEnabled = enabled
        CommandToggleFlag(4).enabled = enabled
        refresh(null)
    }

    fun updateBanner() {
        controller?.presenter?.setAutoApplyFlag(true)
    }

    /** Refreshes the presenter, after switching to [toolbox] when one is given. */
    fun refresh(toolbox: Toolbox?) {
        val presenter = controller?.presenter ?: return
        if (toolbox != null && toolbox != presenter.getToolbox()) {
            presenter.openToolbox(toolbox)
        }
        presenter.refresh()
    }
}
