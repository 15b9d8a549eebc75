package state

import app.caldaro.ProjectEditState
import app.configuration.DialogManager
import app.configurator3.ConfiguratorController

/**
 * The configurator's state as its operations see it: the edited project state, the opening still
 * waiting for the display, the selected accessory, and whether long work (a script) runs.
 */
class StateManager(private val controller: ConfiguratorController) {
    val editState: ProjectEditState
        get() = controller.projectController.projectState

    /** The state the configurator shows; a picked state that is this one is not loaded again. */
    val defaultProject: ProjectEditState
        get() = controller.projectController.projectState

    /** The state prepared for the next load; a picked state that is this one is not loaded either. */
    val emptyProject: ProjectEditState
        get() = controller.projectController.nextProjectState

    /** The opening asked before the start (mode, state, project id), until it is replayed. */
    val pendingOpen
        get() = controller.mShouldProcessOpeningMode

    fun selectedAccessory() = editState.selectedAccessory

    var processingState = ProcessingState.IDLE
        private set

    /** Long work shows the processing dialog while it runs. */
    fun set(state: ProcessingState) {
        processingState = state
        if (state == ProcessingState.PROCESSING) {
            controller.dialogManager.requestDialog(DialogManager.DialogType.PROCESSING, null)
        } else {
            controller.dialogManager.hideDialog(DialogManager.DialogType.PROCESSING)
        }
    }

    /** As [set], with a message for the user when one is given. */
    fun setProcessing(state: ProcessingState, message: String?) {
        set(state)
        if (message != null) {
            controller.scripts.showMessage(message)
        }
    }

    enum class ProcessingState {
        IDLE,
        PROCESSING,
    }
}
