package app.results

import app.configurator2.AppController
import app.files.FileCache
import app.flooring.PlacedItemTransform
import app.results.model.CaptureRecord
import app.results.model.CaptureRecordFactory
import app.results.model.Point3
import com.talrerel.quadenix.core.model.enums.application.DirectoryType

/**
 * Turns one placed item transform into a capture record and consumes its pixmap.
 */
class CaptureFactory(private val data: PlacedItemTransform) : CaptureRecordFactory {
    override fun create(fileName: String): CaptureRecord {
        val record = CaptureRecord()
        record.position = data.position.run {
            // Copies the coordinates into a new Point3.
            Point3(x, y, z)
        }
        record.direction = data.direction.run {
            Point3(x, y, z)
        }
        record.up = data.up.run {
            Point3(x, y, z)
        }
        record.opacity = data.opacity
        record.path = AppController.configuratorSettings()
            .exportFile(data.pixmap, FileCache.directoryFor(DirectoryType.USER_CAPTURE), fileName, true)
            .absolutePath
        // The pixmap is disposed only after the export returns, so if exportFile throws it is not
        // disposed.
        data.pixmap.dispose()
        return record
    }
}
