package app.configurator3

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Project
import app.caldaro.ProjectEditState as ConfiguratorState
import configurator.editors.PhotoEditors
import configurator.screenshotator.Screenshotator
import configurator.toolbox.ToolboxController
import app.ui.callback.ActionDispatcher.Action as Input

/**
 * What the screens ask of the 3D configurator: listeners, inputs, loading and modes, and the
 * managers it owns.
 */
interface Configurator {
    /** A listener implementing several listener interfaces is added to every matching list. */
    fun addListener(listener: Any)

    fun removeListener(listener: Any)

    /** Whether back was consumed. */
    fun handleBack(): Boolean

    fun requestExit(skipSavingCheck: Boolean = false, skipRatingCheck: Boolean = false)

    fun exit()

    fun initMode(mode3d: Mode3d?)

    fun load(state: ConfiguratorState)

    fun reloadProject(project: Project)

    fun setPendingOpening(mode3d: Mode3d?, state: ConfiguratorState)

    fun on3DDisplayed(restoredState: Boolean)

    fun switchMode(mode3d: Mode3d): Boolean

    fun onInput(input: Input)

    fun arFeatureState(): FeatureState

    fun markInteraction()

    fun lastInteractionTime(): Long?

    fun internals(): ConfiguratorInternals

    fun toolbox(): ToolboxController

    fun interactions(): InteractionController

    fun photoEditors(): PhotoEditors

    fun screenshot(): ScreenshotController

    fun screenshotator(): Screenshotator

    /** How the AR feature shows: hidden, or shown enabled or disabled. */
    enum class FeatureState {
        HIDDEN,
        ENABLED,
        DISABLED,
    }
}
