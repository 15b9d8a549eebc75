/*
 * Declares the storage contract for captures. The observe methods return a Row for a capture type
 * plus a root, capture or project id. The list methods return ids filtered by type from a given
 * capture set. The write methods insert, mark as captured, delete or reset by project.
 */
package app.persistence

import app.data.row.Row
import app.util.Pair2
import capture.CaptureSavingModes
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

interface CaptureStore {
    fun observeByType(rootType: BaseCapture.CaptureType, rootId: Long): Row
    fun observeLatest(rootType: BaseCapture.CaptureType, rootId: Long): Row
    fun observeCapture(sourcesId: Long): Row
    fun listIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>
    fun listCaptured(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, id: Long): List<Long>
    fun observeFor(root: BaseCapture.CaptureType, rootId: Long): Row
    fun observeAll(type: BaseCapture.CaptureType, rootIds: List<Long>): Row
    fun observeProject(projectId: Long): Row
    fun markCaptured(captureType: BaseCapture.CaptureType, captureablesId: Long)
    /**
     * mode is a vararg, so a capture can be saved with no saving mode or with several at once.
     */
    fun insert(capture: BaseCapture, vararg mode: CaptureSavingModes.SavingMode)
    fun insertAll(capture: List<Pair2<Long, Long>>): List<Long>
    fun insertRoomLinks(capture: List<Pair2<Long, Long>>)
    fun delete(capture: BaseCapture)
    fun reset(baseCaptureType: BaseCapture.CaptureType, projectId: Long)
}
