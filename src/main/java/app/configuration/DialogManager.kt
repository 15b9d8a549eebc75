/*
 * Tracks which dialogs are open and how many requests are outstanding for each type, so
 * overlapping requests share one dialog. requestDialog runs a ShowDialogAction on the controller,
 * which shows a type only on its first request. showDialog releases one request and hides the
 * dialog once none remain. The request and release paths synchronize on one private lock.
 * showDialog and dismissOtherDialogs do nothing while ready is false and only raise
 * pendingRefresh. reset clears all tracking and detaches the controller.
 */
package app.configuration

import app.configurator2.AppController
import app.configurator3.ControllerHolder
import app.functional.Action
import app.rating.PromptType
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Manages an ensemble of dialogs that may be shown simultanously.
 */
public class DialogManager : ControllerHolder() {
    public var ready: Boolean = false
    public var pendingRefresh: Boolean = false

    public enum class DialogType {
        CAPTURE,
        LOADING,
        LOADING_WITH_AR_HELP,
        MAXIMUM_CONFIG_REACHED,
        PRICE_DETAILS, PROCESSING, PROCESSING_CANCELABLE, PROJECT_NEEDS_CREATION, PROJECT_NEEDS_SAVING, PROJECT_SAVED, RATING, SAVING, SCREENSHOT, STORE_FEEDBACK, WHITE_PAGE_PHOTO
    }

    /**
     * dialogs holds the displayed types in enum order, because the skip-list set sorts them by
     * ordinal. dialogCounts holds the outstanding request count for each type and has no entry for
     * a type with no requests.
     */
    private val dialogs: ConcurrentSkipListSet<DialogType> = ConcurrentSkipListSet<DialogType>()
    private val dialogCounts: ConcurrentHashMap<DialogType, Int> =
        ConcurrentHashMap<DialogType, Int>()
    /**
     * Once this flag is cleared, onModeChanged stops choosing the AR-help loader, even for modes
     * that use the camera.
     */
    private var arHelpAvailable: Boolean = true

    /** Whether the mask editor is the active mode (set by the AR screen on each mode change). */
    private var maskEditing: Boolean = false

    fun setMaskEditing(editing: Boolean) {
        maskEditing = editing
    }

    /** False once the AR help loader was hidden, until reset(). */
    val isArHelpAvailable: Boolean
        get() = arHelpAvailable
    private val lock: Any = Any()

    /**
     * Releases the dialog of the type provided, hiding it once it is no longer requested
     */
    public fun showDialog(dialogType: DialogType) {
        // When not ready, nothing is released; pendingRefresh only records that a release was
        // missed.
        if (this.ready) {
            synchronized(lock) {
                // While a project is waiting to open (pendingOpen is non-null), nothing is
                // released, so the count and the dialog stay as they are.
                runWithController { factory ->
                    if (factory.state.pendingOpen == null && releaseDialogFor(
                            this,
                            dialogType
                        )
                    ) {
                        dismissDialog(this, dialogType)
                    }
                }
            }
        } else {
            pendingRefresh = true
        }
    }

    public fun reshowAllDialogs() {
        // Each open type passes through showDialog, which releases one request, so a type that was
        // requested only once is hidden.
        for (type in dialogs) {
            showDialog(type)
        }
    }

    /**
     * Hide the dialog of the type provided
     */
    public fun hideDialog(type: DialogType) {
        // Hiding drops the whole request count, not just one request, so later requests for this
        // type start again from zero.
        if (type == DialogType.LOADING_WITH_AR_HELP) {
            arHelpAvailable = false
        }
        AppController.Companion.settings.applyTheme(type)
        dialogCounts.remove(type)
        dialogs.remove(type)
    }

    /**
     * Process a request to display a specific dialog.
     */
    public fun requestDialog(type: DialogType, data: Action?) {
        synchronized(lock) {
            runWithController(ShowDialogAction(
                this,
                type,
                data
            ))
        }
    }

    public fun onModeChanged(newMode: Mode3d, data: Action?) {
        if (arHelpAvailable && newMode.useCamera()) {
            requestDialog(DialogType.LOADING_WITH_AR_HELP, data)
        } else {
            // The plain loading dialog is wrapped so that running its action hides the dialog
            // first and then runs the caller's action.
            requestDialog(DialogType.LOADING, Action {
                hideDialog(DialogType.LOADING)
                data?.run()
            })
        }
    }

    public fun showModeDialog(mode: PromptType) {
        requestDialog(
            when (mode) {
                PromptType.APP_RATING -> DialogType.RATING
                PromptType.STORE_FEEDBACK -> DialogType.STORE_FEEDBACK
            }, null
        )
    }

    public fun reset() {
        dialogs.clear()
        dialogCounts.clear()
        arHelpAvailable = true
        pendingRefresh = false
        controller = null
    }

    public fun hasDialogs(): Boolean {
        return !dialogs.isEmpty()
    }

    public fun refreshLoadingDialog() {
        if (dialogs.contains(DialogType.LOADING_WITH_AR_HELP)) {
            if (AppController.Companion.settings.isFullscreen) {
                showDialog(DialogType.LOADING_WITH_AR_HELP)
            }
        } else {
            showDialog(DialogType.LOADING)
        }
    }

    public fun releaseDialog(type: DialogType): Boolean {
        // Example: with a count of 2, the result is false and the count becomes 1. With a count of
        // 1 or no entry, the result is true and the entry is removed, so releasing a type that is
        // not tracked still reports a release.
        val oldCount: Int = dialogCounts.get(type) ?: 0
        val released: Boolean = oldCount <= 1

        // The count entry is dropped once the last request is released
        val newCount: Int = oldCount - 1
        if (newCount > 0) {
            dialogCounts.put(type, newCount)
        } else {
            dialogCounts.remove(type)
        }
        return released
    }

    public companion object {
        /**
         * Returns true only for the first request of a type: with no entry the count becomes 1 and
         * the caller shows the dialog, while later requests only raise the count.
         */
        internal fun acquireDialog(model: DialogManager, type: DialogType): Boolean {
            val acquires: Int = model.dialogCounts.get(type) ?: 0
            model.dialogCounts.put(type, acquires + 1)
            return acquires == 0
        }

        internal fun isModelLoaded(model: DialogManager): Boolean {
            return model.runWithController<Boolean>(LoadedStateCheck()) ?: false
        }

        private fun dismissDialog(model: DialogManager, type: DialogType) {
            model.hideDialog(type)
        }

        internal fun dismissOtherDialogs(model: DialogManager, toKeep: DialogType) {
            if (model.ready) {
                synchronized(model.lock) {
                    // Every other displayed type loses one request and is hidden only if that was
                    // its last one; toKeep is left alone.
                    for (type in model.dialogs) {
                        if (type != toKeep && model.releaseDialog(type)) {
                            dismissDialog(model, type)
                        }
                    }
                }
            } else {
                model.pendingRefresh = true
            }
        }

        private fun releaseDialogFor(model: DialogManager, dialog: DialogType): Boolean {
            return model.releaseDialog(dialog)
        }

        internal fun getDialogs(model: DialogManager): ConcurrentSkipListSet<DialogType> {
            return model.dialogs
        }
    }
}
