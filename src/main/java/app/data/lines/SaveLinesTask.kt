package app.data.lines

import app.results.model.LineResult
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

/** Stores the lines drawn in the line editor on their capture: the capture takes them, then its lines are saved. */
class SaveLinesTask(
    private val lines: LineResult,
    private val capture: BaseCapture,
    private val store: CaptureSavingModes,
) : Runnable {
    override fun run() {
        // No lines drawn are none (null), not an empty text.
        capture.setLines(lines.title?.ifEmpty { null })
        store.save(capture, CaptureSavingModes.SavingMode.LINES)
    }
}
