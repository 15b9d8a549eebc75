package app.scene5

import app.files.DownloadableDocument
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D

/** Models used in the scene, each one containing a list of meshes to be downloaded. */
class ModelBatch2<MODEL : Model3D>(val model: MODEL, textures: List<DownloadableDocument>) {
    /**
     * Documents without a pending request are dropped and never downloaded.
     */
    val meshes = textures.mapNotNull { it.pendingRequest }
}
