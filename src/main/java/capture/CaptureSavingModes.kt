package capture

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.functional.BiFunction
import app.persistence.CaptureStore
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture.CaptureType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import app.math.vector.Vector32
import util.DateFormatter
import z5.FloatPair
import z5.Resolution
import java.io.File
import java.util.Date

/**
 * The ENVIRONMENTS data layer: saves and reads the user and white page captures of projects (with
 * their masks), and links projects to their room configuration or server capture.
 */
class CaptureSavingModes(val registry: DataLayerRegistry) : Command(registry) {

    /** The part of an already stored capture that a save rewrites. */
    enum class SavingMode { PHOTO, ORIGINAL_PHOTO, VERTICALITY, CAMERA_PARAMETERS, LINES }

    /** Builds a user capture from its row's id and creation date. */
    class UserCaptureSpecEntry : BiFunction<Long, Date?, UserCapture> {
        override fun apply(first: Long, second: Date?) = UserCapture(first, second)
    }

    companion object {
        @JvmField
        val INSTANCE = UserCaptureSpecEntry()
    }

    /** The capture tables of the local database. */
    fun captures(): CaptureStore = registry.database.getStorage().objectStorageAccess()

    /** The same store: it also holds the project links (room configuration, server capture). */
    fun links(): CaptureStore = captures()

    /** Rewrites the columns of the given modes for a capture that already has an id. */
    fun save(capture: BaseCapture, vararg modes: SavingMode) {
        captures().insert(capture, *modes)
    }

    /** Replaces the mask row of a capture that already has an id with its current mask. */
    fun saveMask(capture: BaseCapture) {
        val store = captures()
        store.markCaptured(capture.type(), capture.id())
        store.listIds(capture.type(), setOf(capture)).firstOrNull()?.let { capture.mask().setId(it) }
    }

    /** [save] as a Completable. */
    fun saveCapture(capture: BaseCapture, modes: Array<SavingMode>): io.reactivex.rxjava3.core.Completable =
        io.reactivex.rxjava3.core.Completable.fromAction { save(capture, *modes) }

    /**
     * Inserts the captures of one project, gives each its new id, then inserts the valid masks and
     * gives them their ids, in the same order.
     */
    fun saveCaptures(type: CaptureType, captures: Collection<BaseCapture>, projectId: Long) {
        val store = captures()
        val set = LinkedHashSet(captures)
        val ids = store.listCaptured(type, set, projectId)
        set.forEachIndexed { index, capture -> capture.setId(ids[index]) }
        val maskIds = store.listIds(type, set)
        var maskIndex = 0
        for (capture in set) {
            if (capture.mask().isValid && maskIndex < maskIds.size) {
                capture.mask().setId(maskIds[maskIndex++])
            }
        }
    }

    /**
     * Reads every capture of the type for the project, each made by factory from its id and date,
     * then filled with its photos, camera pose, lines and mask.
     */
    fun <T : BaseCapture> loadCaptures(project: Project, type: CaptureType, factory: BiFunction<Long, Date?, T>): ArrayList<T> {
        val store = captures()
        val result = ArrayList<T>()
        store.observeFor(type, project.id()).use { row ->
            while (row.moveToNext()) {
                val capture = factory.apply(row.getLong(0), DateFormatter.parseDate(row.getStringOrNull(1)))
                capture.setOriginalPhoto(row.getFile(3)?.path)
                capture.setPhoto(row.getFile(4)?.path)
                capture.setFov(row.getFloat(5))
                capture.setCameraPosition(vectorAt(row, 6))
                capture.setCameraDirection(vectorAt(row, 9))
                capture.setCameraUp(vectorAt(row, 12))
                capture.setOriginalCameraPosition(vectorAt(row, 15))
                capture.setOriginalCameraDirection(vectorAt(row, 18))
                capture.setOriginalCameraUp(vectorAt(row, 21))
                capture.setLines(row.getStringOrNull(24))
                if (type == CaptureType.WHITEPAGE) {
                    val page = capture as WhitePageCapture
                    page.setDetectedPage(row.getStringOrNull(25))
                    page.setCameraInfo(
                        Resolution(row.getInt(26), row.getInt(27)),
                        FloatPair(row.getFloat(28), row.getFloat(29)),
                        FloatPair(row.getFloat(30), row.getFloat(31)),
                    )
                    page.setGravity(vectorOrNullAt(row, 32))
                    page.setGyroscope(vectorOrNullAt(row, 35))
                }
                result.add(capture)
            }
        }
        for (capture in result) {
            store.observeByType(type, capture.id()).use { mask ->
                if (mask.moveToNext()) {
                    capture.mask().setId(mask.getLong(0))
                    capture.mask().setMask(mask.getFile(2)?.path, mask.getStringOrNull(3))
                }
            }
        }
        return result
    }

    /** The photo, original photo and mask files of the project's captures of the type. */
    fun filesFor(type: CaptureType, projectId: Long): MutableList<File> {
        val store = captures()
        val files = ArrayList<File>()
        val ids = ArrayList<Long>()
        store.observeLatest(type, projectId).use { row ->
            while (row.moveToNext()) {
                row.getStringOrNull(0)?.let { files.add(File(it)) }
                row.getStringOrNull(1)?.let { files.add(File(it)) }
                ids.add(row.getLong(2))
            }
        }
        if (ids.isNotEmpty()) {
            store.observeAll(type, ids).use { row ->
                while (row.moveToNext()) {
                    row.getStringOrNull(0)?.let { files.add(File(it)) }
                }
            }
        }
        return files
    }

    private fun vectorAt(row: app.data.row.Row, index: Int) =
        Vector32(row.getFloat(index), row.getFloat(index + 1), row.getFloat(index + 2))

    private fun vectorOrNullAt(row: app.data.row.Row, index: Int): Vector32? {
        val x = row.getFloatOrNull(index) ?: return null
        return Vector32(x, row.getFloat(index + 1), row.getFloat(index + 2))
    }
}
