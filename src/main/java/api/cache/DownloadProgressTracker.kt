package api.cache

import app.database.DatabaseHolder
import app.dbcache.CacheStateWriter
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

object DownloadProgressTracker {

    enum class DownloadStage {
        API, POST_PROCESS, DOCUMENTS;

        /** Sauvegarde de la taille des documents. */
        var savedDocumentSize: Long? = null

        /** Next cache endpoint to download. */
        var nextEndpoint: APIEndpoint? = null

        /** Number of documents already downloaded. */
        var alreadyDownloadedDocuments: Long? = null
    }

    /** True while downloading at scene load. */
    var downloading = false

    /** Taille de totale des API system. */
    var apiSize: Long = 0

    /** API steps division. */
    private var bytesPerStep = 0.0


    /**
     * Number of steps of all api endpoints, supposing they have been completed us to [currentEndpointSteps].
     * */
    var apiSteps = 0

    /** Number of steps before the current endpoint. */
    var endpointStepsBefore = 0

    /** Number of steps for the current endpoint. */
    var currentEndpointSteps = 0

    // Document sizes
    var documentSize = 0L

    /** Total documents size to download. */
    var totalBytes = 0L

    /** Current downloaded documents size. */
    var downloadedBytes = 0L

    /** Number of steps available for the documents progress. */
    var remainingSteps = 0

    /** Number of steps to display in the progress bar for the current state. */
    var progressSteps = 0

    /** Computes the current progress, out of [PROGRESS_BAR_MAX_VALUE]. */
    @JvmStatic
    fun computeProgress(documentsStage: Boolean): Int {
        val downloaded = when {
            /** Downloading at scene load, adding all steps. */
            downloading -> endpointStepsBefore + currentEndpointSteps + progressSteps
            /** Post process, handling ONLY document download progress. */
            documentsStage -> progressSteps
            /** Save synchronization, only showing sync progression. */
            else -> endpointStepsBefore + currentEndpointSteps
        }
        // Caps the sum so it never passes the bar maximum.
        val progress = downloaded.coerceAtMost(PROGRESS_BAR_MAX_VALUE)
        logState("Current progress : $progress/$PROGRESS_BAR_MAX_VALUE")
        return progress
    }

    /**
     * Checks run in order: JSONS always count 0, then full UI steps without diff, then steps set
     * by computeSteps, then one call, then the sum of all calls.
     */
    fun endpointSteps(onGoingCache: EndpointCalls, currentApi: ApiCall? = null, diff: Boolean = true): Int {
        return if (onGoingCache.endpoint == APIEndpoint.JSONS) 0 /* Jsons are not counted. */
        else if (!diff) onGoingCache.totalUiSteps()
        else if (onGoingCache.isDiffNeeded()) onGoingCache.completedSteps
        else if (currentApi != null) currentApi.computedSteps
        else onGoingCache.apiTypes.map { onGoingCache.callsFor(it) }.flatten().sumBy { it.computedSteps }
    }

    /**
     * Sums the endpoints before endpoint in ApiManager.endpoints() order. A null or unlisted
     * endpoint sums them all.
     */
    fun stepsBefore(endpoint: APIEndpoint? = null, diff: Boolean): Int {
        var steps = 0
        for (current in ApiManager.endpoints()) {
            if (endpoint == current) break
            steps += endpointSteps(ApiManager.getEndpointConfig(current), diff = diff)
        }
        return steps
    }

    fun computeSteps() {
        val endpoints = ApiManager.endpoints().filter { it != APIEndpoint.JSONS /* Jsons are not counted. */ }
        // While downloading this is the byte sum of every call with a known size. Otherwise it is
        // the total UI steps of all endpoints, so the step maths below uses that unit instead.
        apiSize = if (downloading) endpoints.sumOf { endpointCache ->
            with(ApiManager.getEndpointConfig(endpointCache)) {
                apiTypes.map { apiType -> callsFor(apiType) }
                    .flatten().asSequence()
                    .map { it.fileSize }
                    .filter { it != null }
                    .sum()
            }
        } else stepsBefore(diff = false).toLong()
        // Document estimate, plus 6 MiB when Vuforia data is needed.
        documentSize = DEFAULT_DOCUMENT_SIZE_OCTETS + if (ModelConfiguration.isVuforiaDataNeeded) 6 * 1024 * 1024 else 0

        // Store the expected sizes.
        CacheStateWriter.updateState(
            DatabaseHolder.cache.database!!,
            lastJsonSize = if (downloading) apiSize else 0,
            lastEstimatedDocumentSize = documentSize
        ) // Only store the api size while downloading.

        // Api bytes are weighted 10 times more than document bytes.
        apiSteps = ((10 * apiSize * PROGRESS_BAR_MAX_VALUE / (10 * apiSize + if (downloading) documentSize else 0)).toInt() - 10).coerceAtLeast(0)
        // While downloading, API and document steps together fill the bar minus 10 steps that
        // belong to neither. Otherwise documents get the whole bar.
        remainingSteps = (PROGRESS_BAR_MAX_VALUE - (10 + apiSteps)).takeIf { downloading } ?: PROGRESS_BAR_MAX_VALUE
        // Must run after remainingSteps is set, because it scales by it.
        updateProgressSteps()

        // Stays 0 when there are no API steps, so the division is never by zero.
        bytesPerStep = if (apiSteps == 0) 0.0 else apiSize.toDouble() / apiSteps
        var totalProgressSteps = 0
        var totalFileSize: Long = 0
        var currentStepBase = 0.0
        fun remainingSteps() = apiSteps - totalProgressSteps
        // Counts step boundaries crossed by the running total, so rounding never builds up. With
        // 100 bytes per step, a 250-byte file gets 3 steps (boundaries 0, 100 and 200) and a
        // following 100-byte file gets 1 (boundary 300).
        fun stepsNeeded(fileSize: Long): Int {
            totalFileSize += fileSize
            // No API steps to share out, so no step boundary is ever crossed.
            if (bytesPerStep == 0.0) return 0
            var steps = 0
            while (currentStepBase <= totalFileSize) {
                steps++
                currentStepBase += bytesPerStep
            }
            return steps
        }

        // System api.
        for ((index, endpoint) in endpoints.withIndex()) {
            val lastApi = index == endpoints.size - 1
            with(ApiManager.getEndpointConfig(endpoint)) {
                if (isDiffNeeded()) {
                    // The last endpoint takes whatever API steps are left, so endpoint steps add
                    // up to apiSteps.
                    completedSteps = if (lastApi) remainingSteps() else {
                        stepsNeeded(totalUiSteps().toLong())
                    }
                    totalProgressSteps += completedSteps
                    return@with
                }
                val calls = apiTypes.map { apiType -> callsFor(apiType) }.flatten()
                callsLoop@ for ((callIndex, call) in calls.withIndex()) {
                    // Reset first, so a call skipped below counts as 0 steps.
                    call.computedSteps = 0 /* No file size, likely an empty api. */
                    // The last call of the last endpoint absorbs the leftover steps.
                    if (lastApi && callIndex == calls.size - 1) {
                        call.computedSteps = remainingSteps()
                    } else if (downloading) {
                        // While downloading, calls with no size or a zero size get no steps.
                        if (call.fileSize == null || call.fileSize == 0L) continue@callsLoop
                        call.computedSteps = stepsNeeded(call.fileSize)
                    } else {
                        // Outside a download, each call is weighted by its UI steps, matching the
                        // unit of apiSize.
                        call.computedSteps = stepsNeeded(call.type.uiSteps().toLong())
                    }
                    totalProgressSteps += call.computedSteps
                }
            }
        }
        logState("Api size ready ! Api size : $apiSize in $apiSteps steps of $bytesPerStep, estimated document size : $documentSize")
    }

    /** Log download state. */
    fun logState(message: String) {
        println("DownloadState : $message")
    }

    fun updateProgressBase(nextEndpoint: APIEndpoint) {
        endpointStepsBefore = if (downloading) {
            var steps = 0
            for (endpoint in ApiManager.endpoints()) {
                if (endpoint == nextEndpoint) break
                steps += endpointSteps(ApiManager.getEndpointConfig(endpoint))
            }
            steps
        } else {
            stepsBefore(nextEndpoint, diff = true)
        }
    }

    fun updateProgressSteps() {
        // Percentage downloaded, 0 when totalBytes is 0. For example, 30 of 120 bytes is 25%,
        // which is 20 steps out of 80 remaining. Never exceeds remainingSteps.
        val downloadProgress = if (totalBytes == 0L) 0.0 else (downloadedBytes.toDouble() * 100) / totalBytes
        progressSteps = (downloadProgress * remainingSteps / 100).coerceAtMost(remainingSteps.toDouble()).toInt()
    }
}
