/*
 * Turns one PlacedItemTransform into a capture record. Its position, rotation and scale become the
 * camera vectors and its opacity becomes the fov. Its material is exported as the record's photo
 * file and then disposed.
 */
package app.results

import app.configurator2.AppController
import app.files.FileCache
import app.flooring.PlacedItemTransform
import z5.ConversionResult as CaptureRecord
import z5.ConversionResult.Converter as CaptureRecordFactory
import app.math.vector.Vector32 as Point3
import com.talrerel.quadenix.core.model.enums.application.DirectoryType

class CaptureFactory(private val data: PlacedItemTransform) : CaptureRecordFactory<CaptureRecord> {
    /**
     * convert disposes data.material at its end, so one factory serves one conversion.
     */
    override fun convert(fileName: String): CaptureRecord {
        val record = CaptureRecord()
        // Each vector is rebuilt as a new Point3 from x, y and z.
        record.cameraPosition = data.position.run {
            Point3(x, y, z)
        }
        record.cameraDirection = data.rotation.run {
            Point3(x, y, z)
        }
        record.cameraUp = data.scale.run {
            Point3(x, y, z)
        }
        record.fov = data.opacity
        try {
            // If exportFile throws, the exception leaves convert with no record returned.
            record.originalPhoto = AppController.settings
                .exportFile(data.material, FileCache.directoryFor(DirectoryType.USER_CAPTURE), fileName, true)
                .absolutePath
        } finally {
            // The pixmap is disposed after the export, whether or not exportFile throws.
            data.material.dispose()
        }
        return record
    }
}
