/*
 * Maps one video row. Column 0 is the key returned beside the video, and columns 1 to 5 fill the
 * reused temp data with id, catalog, name, reference and position before the Video is built.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Video

class VideoMapper(instance: DataLayerRegistry) : Command(instance) {
    /**
     * Reads a video row into a [Pair2] of its key and [Video].
     */
    fun readVideo(row: Row, data: Video.VideoTempData): Pair2<Long, Video> {
        val key = row.getLong(0)
        data.id = row.getLong(1)
        data.catalog = instance.catalogData.requireCatalog(row.getLong(2))
        data.name = row.getString(3)
        data.reference = row.getString(4)
        data.position = row.getInt(5)
        return Pair2(key, Video(data))
    }
}
