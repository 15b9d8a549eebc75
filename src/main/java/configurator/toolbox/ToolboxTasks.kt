package configurator.toolbox

import app.configurator4.ConfiguratorView.Toolbox
import app.configurator4.ClearSelectionOp
import app.configurator4.FocusConfiguration
import app.configurator4.InAppConfiguration as PartChooserTarget
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class ToolboxRefreshTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.refresh(null)
    }
}

/** The measures (POII) follow whether the project can be measured. */
class MeasuresTask(private val isMeasurable: Boolean, private val toolbox: ToolboxControllerImpl) :
    (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.isMeasurable = isMeasurable
        if (!isMeasurable) {
            toolbox.setPoiiEnabled(false)
        }
        toolbox.refresh(null)
    }
}

/**
 * A new selection is the presenter's focused configuration (FocusConfiguration: the toolbox that
 * closes on furniture change, the buttons, the banner, the album).
 */
class SelectionTask(private val toolbox: ToolboxControllerImpl, private val configuration: Configuration?) :
    (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        val presenter = toolbox.controller?.presenter ?: return
        presenter.doWithController(FocusConfiguration(presenter, configuration))
        toolbox.refresh(null)
    }
}

/** The first camera listener hears at once that the white page camera is open. */
class CameraListenerTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        val controller = toolbox.controller ?: return
        if (controller.configuratorData().mode == Mode3d.WHITEPAGE_CAMERA) {
            for (listener in controller.mListeners.cameraListeners) {
                listener.onWhitepageCameraOpened()
            }
        }
    }
}

class ToolboxDisplayedTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.restoreDisplay()
    }
}

class ToolboxStartTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.updateBanner()
        toolbox.refresh(null)
    }
}

/** Opens the in-app configuration of the selected configurations for [kind]. */
private fun openSelection(toolbox: ToolboxControllerImpl, kind: PartChooserTarget.ConfigTarget) {
    val controller = toolbox.controller ?: return
    val ids = controller.configuratorData().state.getCurrentConfigurations().map { it.instanceId() }
    if (ids.isEmpty()) return
    toolbox.openPartChooser(PartChooserTarget(kind, ids.first(), ids, false, configurableTarget = null), true)
}

class ConfigureAccessoriesTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        openSelection(toolbox, PartChooserTarget.ConfigTarget.TARGET_ACCESSORIES_IN_APP_CONFIG)
    }
}

class ConfigureShadesTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        openSelection(toolbox, PartChooserTarget.ConfigTarget.TARGET_SHADES_IN_APP_CONFIG)
    }
}

/** An empty click by the user closes a toolbox that closes on empty clicks. */
class EmptyClickTask(private val byUser: Boolean, private val toolbox: ToolboxControllerImpl) :
    (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        if (byUser && toolbox.currentToolbox.closeOnInternalEmptyClic) {
            toolbox.setToolbox(Toolbox.NO_TOOLBOX)
        }
    }
}

class MultiselectionTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.setMultiselectionEnabled(!toolbox.isMultiselectionEnabled)
    }
}

class PoicToggleTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.setPoicEnabled(!toolbox.isPoicEnabled)
    }
}

/** The price display changed: the banner shows the new prices. */
class PriceToggleTask(private val toolbox: ToolboxControllerImpl) : (ToolboxControllerImpl) -> Unit {
    override fun invoke(target: ToolboxControllerImpl) {
        toolbox.updateBanner()
    }
}

/** The simplified project creation asks for the project in the screens' save dialog (ClearSelectionOp). */
object SimplifiedProjectCreationTask : (ToolboxControllerImpl) -> Unit {
    override fun invoke(toolbox: ToolboxControllerImpl) {
        toolbox.controller?.let(ClearSelectionOp)
    }
}

/** The screens show their warnings. */
object WarningsTask : (ToolboxControllerImpl) -> Unit {
    override fun invoke(toolbox: ToolboxControllerImpl) {
        val controller = toolbox.controller ?: return
        for (view in controller.views.configurationViews) {
            view.showWarnings()
        }
    }
}
