/*
 * Loads document rows from the cache database, turns them into Document objects and attaches them
 * to model objects according to the interfaces those objects implement. attachDocuments works out
 * what its targets want and runs one findDocuments query. It then hands each row out as a keyed
 * document, a photo, a model or a video. The other finders and emitDocuments all map rows through
 * documentFromCursor. fileTypesFor and documentKeysFor turn a requirement level into the filters
 * used by hasDocuments and emitDocuments. deleteDocuments fills existsCache and onFinish empties
 * it.
 */
package app.accessories

import app.configuration.creation.DataRequirement as RequirementLevel
import app.data.row.Command
import app.data.row.DataLayerRegistry
import app.data.row.Row
import app.files.FileCache
import app.network.LruCache
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.documents.FileType
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.interfaces.Documentable
import com.talrerel.quadenix.core.model.interfaces.DocumentableWithKeys
import com.talrerel.quadenix.core.model.interfaces.Modelable
import com.talrerel.quadenix.core.model.interfaces.VideoableSingle
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableMultiple
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.VideoFile
import exceptions.MissingMarkerException
import io.reactivex.rxjava3.core.FlowableEmitter
import java.io.File
import java.io.IOException

class DocumentLoader(instance: DataLayerRegistry) : Command(instance) {
    val existsCache = LruCache<Long, Boolean>(1000)

    fun documentFromCursor(
        content: Row,
        start: Int = 0
    ): Document {
        // Columns are read relative to start, so a document can be read from the tail of a wider
        // row; with start 3 the reads span columns 3 to 13. The constructor order differs from the
        // column order: the file type comes from offset 8 and is passed before offsets 6 and 7.
        return Document(
            content.getLong(start + 0),
            content.getLong(start + 1),
            content.getString(start + 2),
            content.getLong(start + 3),
            content.getInt(start + 4),
            content.getLong(start + 5),
            FileType.fromValue(content.getString(start + 8)),
            content.getLong(start + 6),
            FileableType.fromValue(content.getString(start + 7)),
            content.getStringOrNull(start + 9),
            content.getBoolean(start + 10)
        )
    }

    /**
     * Tries to attach documents to given documentables instances.
     */
    fun attachDocuments(targets: Collection<Documentable>) {
        // This holds the file types wanted by any target, and the single query below filters on
        // this union.
        val desiredFileTypes: MutableSet<String> = LinkedHashSet()
        val documentableIds: MutableSet<Long> = LinkedHashSet()
        val wantedDocuments: MutableMap<Long, MutableList<Documentable>> = LinkedHashMap()
        // Only the first unfilled target's fileable type is used as the query hint, so a batch is
        // expected to share one fileable type.
        var searchFileableType: String? = null
        for (documentable in targets) {
            // Targets that are already filled are skipped, so a repeated call does not add their
            // photos or models a second time.
            if (documentable.areDocumentsFilled()) {
                continue
            }
            val fileableInfo = documentable.getFileableInfo()
            val documentableId = fileableInfo.second.toLong()
            documentableIds.add(documentableId)
            // Targets that share a fileable id are grouped, and all of them receive the same
            // Document instances.
            var sheetDocuments = wantedDocuments[documentableId]
            if (sheetDocuments == null) {
                sheetDocuments = ArrayList()
                wantedDocuments[documentableId] = sheetDocuments
            }
            sheetDocuments.add(documentable)
            if (searchFileableType == null) {
                searchFileableType = fileableInfo.first
            }
            if (documentable is DocumentableWithKeys) {
                for (type in documentable.documentKeys()) {
                    desiredFileTypes.add(type)
                }
            }
            if (documentable is PhotoableSingle) {
                desiredFileTypes.add("photo")
            }
            if (documentable is PhotoableMultiple) {
                desiredFileTypes.add("photo")
            }
            if (documentable is Modelable) {
                desiredFileTypes.addAll(FileType.modelsFileTypes())
            }
            if (documentable is VideoableSingle) {
                desiredFileTypes.add("videofile")
            }
        }

        // When no target is left unfilled, no query is run.
        if (documentableIds.isNotEmpty()) {
            for (foundDocument in findDocuments(desiredFileTypes, documentableIds, searchFileableType)) {
                val foundDocumentables = wantedDocuments[foundDocument.fileableId()]
                // The first target of a group decides which branches apply, and the others are
                // cast to the same interfaces. Targets that share an id must therefore implement
                // the same ones.
                val foundDocumentable = foundDocumentables!![0]
                if (foundDocumentable is DocumentableWithKeys) {
                    for (type in foundDocumentable.documentKeys()) {
                        // A keyed document is set only when it has a url and its file type equals
                        // the key.
                        if (foundDocument.url() != null && foundDocument.fileType() == type) {
                            for (documentable in foundDocumentables) {
                                (documentable as DocumentableWithKeys).setDocument(type, foundDocument)
                            }
                        }
                    }
                }
                if (foundDocumentable is PhotoableSingle && foundDocument.fileType() == "photo") {
                    // A photo row without a url clears the photo. When several photo rows come
                    // back, the last one returned wins.
                    val foundPhoto = if (foundDocument.url() != null) Photo(foundDocument) else null
                    for (documentable in foundDocumentables) {
                        (documentable as PhotoableSingle).setPhoto(foundPhoto)
                    }
                }
                if (foundDocumentable is PhotoableMultiple && foundDocument.fileType() == "photo") {
                    if (foundDocument.url() != null) {
                        for (documentable in foundDocumentables) {
                            (documentable as PhotoableMultiple).photos().add(Photo(foundDocument))
                        }
                    }
                    // The list is sorted again after every photo row, so it stays in order as rows
                    // arrive.
                    for (documentable in foundDocumentables) {
                        (documentable as PhotoableMultiple).photos().sort()
                    }
                }
                if (foundDocumentable is Modelable && FileType.isModelFileType(foundDocument.fileType())) {
                    for (documentable in foundDocumentables) {
                        if (foundDocument.url() != null) {
                            (documentable as Modelable).models().add(foundDocument)
                        }
                    }
                }
                if (foundDocumentable is VideoableSingle && foundDocument.fileType() == "videofile") {
                    val foundVideofile = if (foundDocument.url() != null) VideoFile(foundDocument) else null
                    for (documentable in foundDocumentables) {
                        (documentable as VideoableSingle).setVideo(foundVideofile)
                    }
                }
                // Only groups that got at least one row are marked filled. Targets with no
                // matching document stay unfilled and are looked up again on the next call.
                for (documentable in foundDocumentables) {
                    documentable.setDocumentsFilled()
                }
            }
        }
    }

    /** The documents of the given document ids, in the table's order. */
    fun documentForKey(ids: Collection<Long>): List<Document> {
        val documents: MutableList<Document> = ArrayList()
        // Rows are read inside use, so the cursor is closed even if mapping a row throws.
        instance.database.getCache().documents().databaseResultFor(withIds = ids.toSet()).use { cursor ->
            while (cursor.moveToNext()) {
                documents.add(documentFromCursor(cursor))
            }
        }
        return documents
    }

    fun findDocumentsByFileableIds(ids: Set<Long>?): List<Document> {
        val documents: MutableList<Document> = ArrayList()
        // A null id set is passed on as an empty filter.
        instance.database.getCache().documents().databaseResultFor(
            filterIds = ids ?: emptySet()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                documents.add(documentFromCursor(cursor))
            }
        }
        return documents
    }

    fun findDocuments(
        desiredFiletypes: Set<String>?,
        fileableIds: Set<Long>?,
        fileableType: String?
    ): List<Document> {
        val documents: MutableList<Document> = ArrayList()
        instance.database.getCache().documents().databaseResultFor(
            desiredFiletypes ?: emptySet(),
            filterIds = fileableIds ?: emptySet(),
            hint = fileableType
        ).use { cursor ->
            while (cursor.moveToNext()) {
                documents.add(documentFromCursor(cursor))
            }
        }
        return documents
    }

    val markerFile: File
        get() {
            // The query runs again on every read of this property, and only the first xmlfile
            // candidate of fileable type markerset is tried.
            val candidates = findDocuments(
                setOf("xmlfile"),
                emptySet(),
                "markerset"
            )
            var file: File? = null
            if (!candidates.isEmpty()) {
                // A download that fails with IOException, a null result and a file missing on disk
                // all leave file null. Each of these ends in the MissingMarkerException below,
                // which carries the localized error text.
                try {
                    file = FileCache.downloadFile(candidates[0], false)
                    if (file == null || !file.exists()) {
                        file = null
                    }
                } catch (e: IOException) {
                    // pass
                }
            }
            if (file == null) {
                val error = Model.instance().text(Strings.ERROR_NO_MARKER)
                throw MissingMarkerException(error)
            }
            return file
        }

    fun hasDocuments(
        downloadMode: RequirementLevel,
        onlySelected: Boolean
    ): Boolean {
        // The result is true only when a row exists and its first column is above zero.
        instance.database.getCache().documents().searchShadesByFlag(
            fileTypesFor(downloadMode), documentKeysFor(downloadMode), onlySelected
        ).use { cursor ->
            return cursor.moveToNext() && cursor.getLong(0) > 0
        }
    }

    /**
     * Emits the documents of the level that are not downloaded yet, then completes.
     */
    fun emitDocuments(level: RequirementLevel, emitter: FlowableEmitter<Document>) {
        instance.database.getCache().documents().databaseResultFor(
            fileTypesFor(level), documentKeysFor(level), emptySet(), null, false
        ).use { cursor ->
            while (cursor.moveToNext()) {
                emitter.onNext(documentFromCursor(cursor))
            }
        }
        // Completion is signalled only after the cursor is closed. If reading throws, onComplete
        // is never reached and the exception leaves this method.
        emitter.onComplete()
    }

    fun attachDocument(target: Documentable) {
        attachDocuments(listOf(target))
    }

    fun deleteDocuments(id: Long) {
        instance.database.getCache().documents().deleteByKeys(id)
        existsCache.put(id, true)
    }

    override fun onFinish() {
        existsCache.clear()
    }

    /**
     * For example, REQUIRED_WITH_PHOTOS gives the file types xmlfile, datfile, project, ttf and
     * photo with no document keys. REQUIRED_WITH_MINIMAL_DATA gives the same file types plus the
     * keys homepage, shortcut and trend.
     */
    fun fileTypesFor(level: RequirementLevel): Set<String> = when (level) {
        RequirementLevel.ALL -> emptySet<String>()
        RequirementLevel.REQUIRED -> requiredFileTypes
        RequirementLevel.REQUIRED_WITH_MINIMAL_DATA, RequirementLevel.REQUIRED_WITH_PHOTOS ->
            minimalFileTypes
    }

    fun documentKeysFor(level: RequirementLevel): Set<String> = when (level) {
        RequirementLevel.ALL, RequirementLevel.REQUIRED, RequirementLevel.REQUIRED_WITH_PHOTOS ->
            emptySet<String>()
        RequirementLevel.REQUIRED_WITH_MINIMAL_DATA -> minimalDocumentKeys
    }

    companion object {
        val photoDocumentKeys: MutableSet<DuplicatedDocumentInfo> = LinkedHashSet()

        val requiredFileTypes: Set<String> = setOf(
            "xmlfile",
            "datfile",
            "project",
            "ttf"
        )

        /**
         * This set has five entries: the four required types plus photo.
         */
        val minimalFileTypes: Set<String> = (
            requiredFileTypes.toMutableSet() + "photo"
        )

        val minimalDocumentKeys: Set<String> = setOf("homepage", "shortcut", "trend")

        /**
         * Data class equality covers all three fields, so a set holds each combination of fileable
         * id, fileable type and file type only once.
         */
        data class DuplicatedDocumentInfo(
            val fileableId: Long,
            val fileableType: String,
            val fileType: String
        )
    }
}
