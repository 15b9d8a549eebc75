package configurator.editors

import app.eraser.EraserFix
import app.eraser.LineEditorActions

/**
 * The photo editors of the configurator (eraser, line editor, mask and verticality editors) and
 * the state they share.
 */
interface PhotoEditors {
    val eraser: EraserFix

    val lineEditor: LineEditorActions

    /** Whether AR tracks; the camera editors wait for it. */
    var isTracking: Boolean

    /** A camera permission request is pending. */
    var isRequestingPermission: Boolean

    fun refresh()
}
