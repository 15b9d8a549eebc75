/*
 * Finishes a database download. It resets cache tables, reconciles downloaded item versions so
 * each document points at one chosen variant, clears caches, compacts the database and marks
 * post-processing done. Saved analytics are sent in a child coroutine meanwhile and joined before
 * the state is written. For each version cursor, rows are grouped per document, a language and
 * then a dpi variant are chosen, and only documents whose URL changes are written back. The
 * returned value is the tracker's progress after the endpoint steps are set.
 */
package api.cache

import analytics2.SendSavedDataCoroutine
import app.accessories.AssemblyThemeLinkData
import app.accessories.DocumentLoader
import app.accessories.IndexAllGetter
import app.accessories.IndexRootGetter
import app.accessories.IndexLoader as ItemsVersionData
import app.accessories.ShadeDataStub as ZoneLinkData
import app.data.row.DataLayerRegistry
import app.database.DatabaseHolder
import app.dbcache.CacheStateWriter
import app.data.row.DataLayerRegistry.DataLayerType
import app.query.DownloadTask
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.server.Document
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.postProcessDatabase(): Int {
    val isScreenshot = ModelConfiguration.isScreenshotGenerator
    // Runs alongside the work below and is joined before the finished state is recorded.
    val jobAnalytics = launch { coroutineScope(SendSavedDataCoroutine()) }

    val registry = DataLayerRegistry.instance!!
    val cache = registry.database.getCache()
    val cachedJsonEnabled = Model.controller().isCachedJsonEnabled

    // Cache resets are skipped under automatic tests or when cached JSON is disabled.
    if (!ModelConfiguration.areAutomaticTestsEnabled && cachedJsonEnabled) {
        cache.furnitures().setEnabled(isScreenshot)
        cache.collections().reset()
        cache.structures().resetAll()
        cache.assemblyThemes().clearEntries()
        cache.assemblyThemeLinks().clearAll()
        cache.themes().resetSearch()
        cache.themeLinks().clearCaches()
        cache.accessories().refresh()
        cache.shades().resetShadeConfig()
        cache.documents().clearShades()
        cache.zoneLinks().flush()
        cache.zones().invalidate()
    }

    val itemsVersionData = registry.getOrCreate(DataLayerType.ITEM_VERSIONS) as ItemsVersionData
    // Two cursors are processed, one from the all-index getter and one from the root-index getter,
    // each with its own maps.
    val itemVersionCursors = listOf(
        IndexAllGetter(itemsVersionData),
        IndexRootGetter(itemsVersionData)
    ).map { it.invoke() as DownloadTask }

    itemVersionCursors.forEach { downloadTask ->
        val indexByDocumentClientId = mutableMapOf<Long, ItemsVersionData.Index>()
        val documentByClientId = mutableMapOf<Long, Document>()
        downloadTask.selectItemVersions().use { cursor ->
            while (cursor.moveToNext()) {
                // Columns 0 to 5 hold item id, nullable language code, name, dpi, type and
                // version, and the document is read from column 6 on.
                val itemClientId = cursor.getLong(0)
                val languageCode = cursor.getLongOrNull(1)
                val name = cursor.getString(2)
                val dpi = cursor.getString(3)
                val type = cursor.getString(4)
                val version = cursor.getLong(5)
                val document = registry.documentData.documentFromCursor(cursor, 6)
                val documentClientId = document.dbId()
                val index = indexByDocumentClientId.getOrPut(documentClientId) { ItemsVersionData.Index(itemClientId) }
                val languageId = languageCode?.toString()
                val indexedZone = DownloadTask.DownloadEntry(languageId, name, dpi, type, version)
                // Entries are grouped by language id as a string, and rows with a null language go
                // under the null key.
                index.byKey.getOrPut(languageId) { mutableListOf<DownloadTask.DownloadEntry>() }.add(indexedZone)
                documentByClientId[documentClientId] = document
            }
        }

        val downloadTaskUpdate = mutableMapOf<Long, DownloadTask.DownloadEntry?>()

        val preferredDpi = if (ModelConfiguration.isASmartphone) "portrait" else "landscape"

        val translationChoiceByItem = mutableMapOf<Long, TranslationChoice>()

        indexByDocumentClientId.forEach { (documentClientId, index) ->
            val item = index.parentId
            // Memoized per item, so the catalog is looked up once per item rather than once per
            // document.
            val translationChoice = translationChoiceByItem.getOrPut(item) { registry.catalogData.requireCatalog(index.parentId).translationChoice() }
            when {
                translationChoice.hasPreferredLanguage() &&
                        index.byKey.containsKey(translationChoice.preferredLanguage()) ->
                    index.indexByName(translationChoice.preferredLanguage())
                translationChoice.hasFallbackLanguage() &&
                        index.byKey.containsKey(translationChoice.fallbackLanguage()) ->
                    index.indexByName(translationChoice.fallbackLanguage())
                else ->
                    index.indexByName(null)
            }

            // The device-specific dpi is taken when present, otherwise poll(null) chooses.
            val selectedZone = if (index.byName.containsKey(preferredDpi)) {
                index.poll(preferredDpi)
            } else {
                index.poll(null)
            }

            if (selectedZone != null) {
                val document = documentByClientId[documentClientId]
                // Only a URL change is recorded, and the document's existing local file, if any,
                // is deleted.
                if (document != null && selectedZone.url != document.url()) {
                    downloadTaskUpdate[documentClientId] = selectedZone
                    Model.files().fileNoDownload(document)?.let { Model.files().delete(it) }
                }
            }
        }

        downloadTask.updateItemVersions(downloadTaskUpdate)
    }

    // Caches are cleared after all version updates are written.
    cache.accessories().clearCache()
    cache.shades().clearCache()
    cache.furnitures().clearCache()
    cache.themes().clearCache()

    val documentLoader = registry.documentData
    if (ModelConfiguration.isDebugDownloadEnabled) {
        // In debug-download mode the duplicate list is rebuilt from the pending document rows,
        // each read as a long followed by two strings.
        DocumentLoader.photoDocumentKeys.clear()
        val cursors = cache.documents().getPending()
        cursors.forEach { cursor ->
            cursor.invoke().use { row ->
                while (row.moveToNext()) {
                    DocumentLoader.photoDocumentKeys.add(
                        DocumentLoader.Companion.DuplicatedDocumentInfo(
                            row.getLong(0),
                            row.getString(1),
                            row.getString(2)
                        )
                    )
                }
            }
        }
    }

    cache.vacuum()

    // Analytics must complete before the state is marked finished.
    jobAnalytics.join()

    // Set before computeProgress(false) below, which reads the tracker state.
    DownloadProgressTracker.currentEndpointSteps = 10

    // Post process finished.
    CacheStateWriter.updateState(DatabaseHolder.cache.database!!, isPostProcessFinished = true)
    println("DownloadState : Post processed finished")
    return DownloadProgressTracker.computeProgress(false)
}
