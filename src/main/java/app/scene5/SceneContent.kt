package app.scene5

import app.files.DocumentFileRequest
import app.files.FileCache
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import com.talrerel.quadenix.visualization.gdxengine.interfaces.SizedModel3D

/** Configuration scene content loader. */
class SceneContent {
    /** Fix models. */
    val models = ArrayList<Model3D>()

    /** Models in the scene. */
    val modelEntries = ArrayList<ModelBatch2<*>>()

    /** Parametric models. */
    val parametricModels = ArrayList<SizedModel3D>()

    /** Parametric entries. */
    val parametricEntries = ArrayList<ModelBatch2<out SizedModel3D>>()

    /** Extra documents to download. */
    val documents = ArrayList<Document>()

    /** Complete list of files to download. */
    val downloadFiles = mutableSetOf<DocumentFileRequest>()

    /** Clear content. */
    fun clear() {
        models.clear()
        modelEntries.clear()
        parametricModels.clear()
        parametricEntries.clear()
        documents.clear()
        downloadFiles.clear()
    }

    /** Clear and refresh all data. */
    fun load(
        modelsToAdd: List<ModelBatch2<out Model3D>>,
        parametricsToAdd: List<ModelBatch2<out SizedModel3D>>,
        extraDocuments: List<Document>
    ) {
        // Clearing first makes load replace the previous content instead of appending to it.
        clear()

        this.modelEntries.addAll(modelsToAdd)
        this.modelEntries.forEach { entry ->
            this.models.add(entry.model)
            // downloadFiles is a set, so an equal request from several batches is kept once.
            downloadFiles.addAll(entry.meshes)
        }

        this.parametricEntries.addAll(parametricsToAdd)
        this.parametricEntries.forEach { entry ->
            this.parametricModels.add(entry.model)
            downloadFiles.addAll(entry.meshes)
        }

        /** Add documents. */
        this.documents.addAll(extraDocuments)
        this.documents.forEach { document ->
            if (!document.isDownloaded) {
                downloadFiles.add(FileCache.createRequest(document))
            }
        }
    }

    /**
     * Total download size.
     */
    val totalSize
        get() = downloadFiles.sumOf {
            // Sums the set, so a request shared by several entries is counted once in the total.
            it.size.toLong()
        }

    /** True if there are 3D models. */
    val hasModels get() = models.isNotEmpty()

    /** True if there are parametric models. */
    val hasParametrics get() = parametricModels.isNotEmpty()
}
