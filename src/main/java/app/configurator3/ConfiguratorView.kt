/*
 * Declares what a configurator screen offers on top of presenting, dispatching actions, reloading
 * and refreshing: it hands out its collaborators (project controller, toolbox, top bar, part
 * chooser, captures, summary view) and takes updates for selection, added parts, the shown
 * project, accessory selection and display mode. Two nested enums hold the panel visibility state
 * and the keys of configurator flags.
 */
package app.configurator3

import app.caldaro.ProjectController
import app.caldaro.ProjectEditState
import app.eraser.ConfiguratorCaptures
import app.presenter.Presenter
import app.configurator3.Configurator3dView
import app.ui.callback.ActionDispatcher
import app.ui.callback.Refreshable
import app.ui.callback.Reloadable
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import configurator.scripts.ScriptCallbacks as ScriptView
import configurator.toolbox.ToolboxController
import app.configurator3.Configurator as ScreenshotSource

interface ConfiguratorView : Presenter, ActionDispatcher, Reloadable, Refreshable {
    fun dismiss()

    /**
     * The return type is the Configurator class, imported under the alias ScreenshotSource.
     */
    fun getConfigurator(): ScreenshotSource

    fun data(): ProjectController

    val panelState: PanelState

    /**
     * Both parameters default to false, so a bare call closes without animation and without
     * forcing.
     */
    fun closeConfiguratorInternal(animate: Boolean = false, force: Boolean = false)

    fun updateSelection(state: ProjectEditState)
    fun addPart(partId: Long, part: BasePart<*, *>)
    fun showProject(project: Project)
    fun setAccessorySelected(item: Accessory, selected: Boolean, fromExternalSource: Boolean)
    fun setDisplayMode(displayMode: Mode3d, selectionState: ProjectEditState)
    fun getToolbox(): ToolboxController
    fun isSearchOpen(): Boolean
    fun resetSearch()
    fun getTopBar(): Configurator3dView
    fun getChooserSections(): PartChooser

    fun showResult(result: Any?)
    fun showError(error: Any?)
    fun refreshUi()
    fun onRestart()
    fun getCapture(): ConfiguratorCaptures
    /**
     * The return type is ScriptCallbacks, imported under the alias ScriptView.
     */
    fun getSummaryView(): ScriptView
    fun supportsMode(mode: Mode3d): Boolean

    /**
     * Three panel states; implementations expose their current one through panelState.
     */
    enum class PanelState {
        HIDDEN, ENABLED, DISABLED
    }

    /**
     * Only names the flags; this enum stores no values for them.
     */
    enum class ConfiguratorFlag {
        DIALOG_CLOSE_ON_RESTART,
        DIALOG_OPENED,
        ERASER_TEMP_FILE,
        ERASER_RESET_CAPTURE,
        ERASER_CAPTURE,
        LAST_PROJECT_ID,
        OPENING_MODE,
        SCREENSHOT_FILE,
        UI_MULTISELECTION_ENABLED,
        UI_POIC_ENABLED,
        UI_POII_ENABLED,
        UI_TOOLBOX
    }
}
