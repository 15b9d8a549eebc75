/*
 * Coordinates the opening of the app from a start screen or a link activity, and waits until a
 * deep link result, the AR check and a ready flag are all in. start() resets the state, reads the
 * deep link values persisted by an earlier finishDeepLink(), runs the AR check and starts a Branch
 * session with a timeout job. finishDeepLink() stores and persists the result, then calls
 * tryOpen(). tryOpen() runs in two passes: the first resolves the start mode and may ask for the
 * camera permission, and the second sets needsAr and opens either the linked object or the start
 * screen. The DeepLinkParser companion holds the query parsing that both passes use, and release()
 * cancels pending work and drops the activity.
 */
package com.talrerel.quadenix.android.util

import analytics2.AnalyticsHub
import analytics2.AnalyticsDelegate.SupportLevel
import analytics2.AnalyticsDelegate.EventAction
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.AbstractHomeActivity
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Furniture
import app.configurator.ConfiguratorOpener
import app.configurator.DisposableRegistry
import app.configurator.JobRegistry
import configurator.KeyedJob
import configurator.defaultMode3d
import deeplink.AppStartAction
import app.deeplink.ArCoreInstaller
import app.deeplink.DeepLinkCallback
import app.deeplink.CatalogNotFoundAction
import app.deeplink.CategoryOpening
import app.deeplink.DatasheetOpening
import deeplink.DeepLinkHandler
import app.deeplink.LoadFurnitureAction
import app.deeplink.NoProductErrorAction
import app.strings.StringResolver
import diagnostics2.ErrorReport
import errors.DisplayableException
import app.rating.RatingCountIncrement
import app.rating.RatingPreferences
import io.branch.referral.Branch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.permission.CameraPermissionHelper
import app.settings.AppParameters
import app.caldaro.ProjectEditState
import app.accessories.CatalogFetcher as CatalogLoader
import app.accessories.CatalogCache as CatalogRepository
import app.data.row.DataLayerRegistry as DataManager
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class AppOpeningManager : DefaultLifecycleObserver {

    /**
     * Chooses what the second pass of tryOpen() does when there is no deep link path: APP_START
     * opens the start screen and DEEP_LINK reports an error.
     */
    private var origin: OpeningOrigin = OpeningOrigin.APP_START

    /**
     * Every opening step returns early or does nothing while this is null; release() clears it.
     */
    var activity: FragmentActivity? = null

    /**
     * One of the four conditions of tryOpen(); start() sets it back to false and this class never
     * sets it to true.
     */
    var ready = false

    /**
     * Set by finishDeepLink() and persisted under "DEEP_LINK_RECEIVED", so a re-created activity
     * that reads it in start() does not wait for Branch again.
     */
    var deepLinkReceived = false

    /**
     * Null means no link; an empty persisted value is read back as null in start().
     */
    private var deepLinkPath: String? = null

    /**
     * Reported only when origin is DEEP_LINK and no path is known; in every other case it is kept
     * but not used.
     */
    private var deepLinkError: Throwable? = null

    /**
     * False during the first pass of tryOpen(); the startAr lambda sets it to true and calls
     * tryOpen() again, which then takes the opening branch.
     */
    private var needsAr = false

    /**
     * release() removes all of its pending callbacks and messages.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    private val branchCallbacks: BranchCallbacks = BranchCallbacks()

    /** Keeps the running opener. */
    val openerQueue: DisposableRegistry = DisposableRegistry()

    /** Runs the deep link timeout and the project code loading. */
    private val timeoutQueue: JobRegistry = JobRegistry(CoroutineScope(SupervisorJob() + Dispatchers.Main))

    /**
     * start() resets its four flags; installCompleted gates tryOpen(), and onResume() asks for the
     * install again while the install is not completed.
     */
    private val arSupport: ArCoreInstaller = ArCoreInstaller(this)

    /**
     * Must run before tryOpen() can open anything, and it can run again with a new activity
     * because the opening flags are reset here.
     */
    fun start(activity: FragmentActivity, origin: OpeningOrigin) {
        this.activity = activity
        // Observing the lifecycle lets onResume() retry the AR install.
        activity.lifecycle?.addObserver(this)
        this.origin = origin
        ready = false
        deepLinkReceived = false
        needsAr = false
        arSupport.availabilityChecked = false
        arSupport.installCompleted = false
        arSupport.supported = false
        arSupport.installed = false
        deepLinkPath = null
        // A link result persisted by finishDeepLink() before the activity was re-created is picked
        // up here.
        deepLinkPath = AppParameters.readString(activity, "DEEP_LINK_URI")
        // finishDeepLink() stores a missing path as "", so "" is turned back into null.
        if (deepLinkPath != null && deepLinkPath!!.isEmpty()) {
            deepLinkPath = null
        }
        deepLinkReceived = AppParameters.readBoolean(activity, "DEEP_LINK_RECEIVED")
        val arContext: Context = arSupport.openingManager.activity!!
        // When the resource disables ARCore support, the check is marked done as unsupported, the
        // UNKNOWN level is sent and onInstalled() is called directly instead of checking.
        if (arContext.resources.getBoolean(R.bool.enable_arcore_support)) {
            arSupport.checkAvailability()
        } else {
            arSupport.supported = false
            arSupport.installed = false
            arSupport.availabilityChecked = true
            AnalyticsHub.generalAnalytics.sendSupportLevel(SupportLevel.UNKNOWN)
            arSupport.onInstalled()
        }
        if (this.activity == null) {
            finishDeepLink(null, NullPointerException("No linked activity in deep link manager."))
        } else if (!activity.resources.getBoolean(R.bool.is_branch_enabled)) {
            // No invoked deep link in this configuration.
            finishDeepLink(null, null)
        } else {
            Branch.getInstance().n(false)
            // A link activity may hold an encoded Branch deep link path.
            var rawUri: String? = null
            // Only a LinkActivity is searched for an encoded Branch path. If its data string holds
            // $deeplink_path, the decoded path replaces it. If decoding throws, the error is
            // logged silently and the raw string is kept. If decoding returns null, the QR check
            // below runs.
            if (activity.javaClass == LinkActivity::class.java) {
                rawUri = activity.intent.dataString
                if (rawUri != null && rawUri.contains("\$deeplink_path")) {
                    try {
                        rawUri = DeepLinkParser.decodeDeepLinkPath(rawUri)
                    } catch (u: UnsupportedEncodingException) {
                        ErrorReport.withThrowable(u).silent()
                    } catch (e: IllegalArgumentException) {
                        ErrorReport.withThrowable(e).silent()
                    }
                }
            }
            // Otherwise, accept a link using the QR code protocol.
            if (rawUri == null) {
                // The intent data is kept only if it starts with the qr_code_protocol string; any
                // other value leaves rawUri null.
                rawUri = activity.intent.dataString
                if (rawUri == null || !rawUri.startsWith(
                        StringResolver.resolve(
                            activity,
                            R.string.qr_code_protocol
                        )
                    )
                ) {
                    rawUri = null
                }
            }
            // Start listening for the Branch session.
            val branch = Branch.getInstance()
            if (branch.v.a) {
                branch.initState_ = Branch.SESSION_STATE.UNINITIALISED
            }
            val data: Uri? = activity.intent.data
            // The Branch session starts with the intent data, and its callback gets the candidate
            // path found above along with this manager and the activity.
            Branch.sessionBuilder(activity)
                .withData(data)
                .withCallback(DeepLinkCallback(branchCallbacks, rawUri, data, this, activity))
                .init()
            // Gives up waiting for Branch after a timeout.
            timeoutQueue.launch(KeyedJob("DEEP_LINK_TIMEOUT_JOB", timeoutQueue, DeepLinkTimeoutLauncher(this)))
        }
    }

    /**
     * Releases the linked activity and cancels the pending work.
     */
    fun release() {
        // Openers and coroutine jobs, both the timeout and project code loading, are cancelled
        // first; the observer is removed while the activity is still set, and only then is the
        // reference dropped.
        openerQueue.clear()
        timeoutQueue.cancelAll()
        activity?.lifecycle?.removeObserver(this)
        mainHandler.removeCallbacksAndMessages(null)
        activity = null
    }

    /**
     * Throws IllegalArgumentException when both furnitureId and furnitureRef are null. The catalog
     * loads on the IO scheduler, and if none is emitted the chain switches to
     * CatalogNotFoundAction. Otherwise FurnitureLookup maps the catalog to furniture, and an empty
     * result switches to NoProductErrorAction. firstOrError() keeps only the first furniture,
     * which is delivered on the main thread.
     */
    fun loadFurniture(catalogId: Long, furnitureId: Long?, furnitureRef: String?): Single<Furniture> {
        require(furnitureId != null || furnitureRef != null) { "Cannot get furniture without info" }
        val activity = this.activity
        // Without an activity the string resource cannot be resolved, so the fixed text "Wrong
        // link" is used.
        val errorMessage: String = if (activity != null) {
            StringResolver.resolve(activity, R.string.error_wrong_link)
        } else {
            "Wrong link"
        }
        val catalogs: CatalogRepository = DataManager.catalogData
        val lookup = FurnitureLookup(furnitureId, furnitureRef)
        return Flowable.create(CatalogLoader(catalogs, catalogId), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .switchIfEmpty(Flowable.create(CatalogNotFoundAction(errorMessage, catalogId), BackpressureStrategy.BUFFER))
            .flatMap { catalog -> lookup(catalog) }
            .switchIfEmpty(Flowable.create(NoProductErrorAction(furnitureId, furnitureRef, errorMessage), BackpressureStrategy.BUFFER))
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Signal the service that it has received request to start a deep link. This sets the deep link
     * path and error.
     */
    fun finishDeepLink(uri: String?, error: Throwable?) {
        // Cancels the pending timeout job because the wait is over.
        timeoutQueue.cancel("DEEP_LINK_TIMEOUT_JOB")
        deepLinkReceived = true
        Branch.getInstance().n(true)
        // Store the data in case the opening has to wait
        deepLinkPath = uri ?: deepLinkPath
        // The error is replaced every time, even by null, so an older error does not outlive a new
        // result.
        deepLinkError = error
        // also store the values in case we are re-created in between
        val activity = this.activity
        // The values are persisted so that a re-created activity can resume waiting. A missing
        // path is stored as "", which start() reads back as no path.
        if (activity != null) {
            AppParameters.setStringParameter(
                activity, "DEEP_LINK_URI",
                deepLinkPath ?: ""
            )
            AppParameters.setBooleanParameter(
                activity,
                "DEEP_LINK_RECEIVED",
                deepLinkReceived
            )
        }
        // check if we can start
        tryOpen()
    }

    /**
     * Does nothing until the activity is set, ready is true, a deep link result has arrived and
     * the AR install step is completed, so it can be called at every state change.
     */
    fun tryOpen() {
        val activity = this.activity
        if (activity != null && ready && deepLinkReceived && arSupport.installCompleted) {
            // Second pass, reached only through the startAr lambda below.
            if (needsAr) {
                // Stop when the configuration requires AR and it is not available
                if (activity.resources.getBoolean(R.bool.ar_required_for_app_start)) {
                    val modes: List<Mode3d> = AppParameters.getAvailableModes(activity)
                    if (!modes.contains(Mode3d.AR)) {
                        Toast.makeText(
                            activity, R.string.ar_required_cannot_start,
                            Toast.LENGTH_LONG
                        ).show()
                        activity.finish()
                        return
                    }
                }
                // The stored deep link is consumed now
                AppParameters.setStringParameter(activity, "DEEP_LINK_URI", "")
                AppParameters.setBooleanParameter(activity, "DEEP_LINK_RECEIVED", false)
                val path = deepLinkPath
                if (path != null) {
                    openDeepLinkedObject(path)
                } else {
                    when (origin) {
                        OpeningOrigin.APP_START -> {
                            val startActivity: Activity? = this.activity
                            if (startActivity != null) {
                                // With DeepLinkHandler enabled, the default start action runs
                                // through it and is tracked in openerQueue. Otherwise the start is
                                // counted for analytics and rating, and the start screen opens
                                // here.
                                if (DeepLinkHandler.enabled) {
                                    DeepLinkHandler.run(
                                        openerQueue,
                                        AppStartAction.DEFAULT, startActivity
                                    )
                                } else {
                                    AnalyticsHub.generalAnalytics.sendEvent(EventAction.START)
                                    RatingPreferences.edit(RatingCountIncrement)
                                    DeepLinkParser.startOpening(startActivity)
                                    startActivity.overridePendingTransition(
                                        android.R.anim.fade_in,
                                        android.R.anim.fade_out
                                    )
                                    // Outside the foreground, startOpening() launched a new
                                    // screen, so this activity finishes; in the foreground only
                                    // the current screen was refreshed and this activity stays.
                                    if (!TalrerelApplication.isInForeground()) {
                                        startActivity.finish()
                                    }
                                }
                            }
                        }
                        OpeningOrigin.DEEP_LINK -> {
                            // A link opening with no path reports the stored error, or a
                            // NullPointerException when there is none; reportError() then finishes
                            // the activity.
                            val error: Throwable = deepLinkError ?: NullPointerException("No deep link to open ! ")
                            reportError(error)
                        }
                    }
                }
            } else {
                // First pass: startAr marks the second pass and re-enters tryOpen(), where all the
                // conditions above still hold.
                val startAr: () -> Unit = {
                    needsAr = true
                    tryOpen()
                }
                // Only the configurator and the deep links that need it ask for the camera permission
                val startMode: StartMode =
                    DeepLinkParser.resolveStartModeFor(activity, deepLinkPath)
                // CONFIGURATOR and links that load furniture or a project code need the camera. If
                // ensurePermission() returns false, startAr does not run and needsAr stays false,
                // so nothing opens until tryOpen() runs again. Home and other links go straight
                // on.
                when (startMode) {
                    StartMode.CONFIGURATOR, StartMode.DEEP_LINK_WITH_PERMISSION -> if (CameraPermissionHelper.ensurePermission(
                            activity,
                            null
                        )
                    ) {
                        startAr()
                    }
                    StartMode.HOME, StartMode.DEEP_LINK_NO_PERMISSION -> startAr()
                }
            }
        }
    }

    /**
     * Dispatches on the deepLinkType query parameter, and any missing or unparsable required
     * parameter reports the wrong-link error, which finishes the activity. For
     * "...deepLinkType=datasheet_opening&catalogId=12&furnitureRef=AB" it finds catalogId 12,
     * furnitureId null and furnitureRef "AB", so openDatasheet(12, null, "AB") runs.
     */
    private fun openDeepLinkedObject(uri: String) {
        val context: FragmentActivity = activity ?: return
        when (DeepLinkParser.parseUriType(uri)) {
            DeepLinkType.CATEGORY_OPENING -> {
                val categoryId: Long? = DeepLinkParser.getLongParam(uri, "categoryId")
                if (categoryId == null) {
                    reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                } else {
                    openCategory(categoryId)
                }
            }
            DeepLinkType.DATASHEET_OPENING -> {
                val catalogId: Long? = DeepLinkParser.getLongParam(uri, "catalogId")
                val furnitureId: Long? = DeepLinkParser.getLongParam(uri, "furnitureId")
                val furnitureRef: String? = DeepLinkParser.getQueryParam(uri, "furnitureRef")
                // && binds tighter than ||, so this fails when catalogId is missing or when both
                // furnitureId and furnitureRef are missing; either one of the two is enough.
                if (catalogId == null || furnitureId == null && furnitureRef == null) {
                    reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                } else {
                    openDatasheet(catalogId, furnitureId, furnitureRef)
                }
            }
            DeepLinkType.FURNITURE_OPENING -> {
                val catalogId: Long? = DeepLinkParser.getLongParam(uri, "catalogId")
                val furnitureId: Long? = DeepLinkParser.getLongParam(uri, "furnitureId")
                val furnitureRef: String? = DeepLinkParser.getQueryParam(uri, "furnitureRef")
                if (catalogId == null || furnitureId == null && furnitureRef == null) {
                    reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                } else {
                    openFurniture(catalogId, furnitureId, furnitureRef)
                }
            }
            DeepLinkType.HOME_OPENING -> {
                // Without app navigation the home cannot be reached
                if (context.resources.getBoolean(R.bool.no_app_navigation)) {
                    reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                    return
                }
                openHome()
            }
            DeepLinkType.PROJECT_CODE -> {
                val parameters: String? =
                    DeepLinkParser.getQueryParam(uri, "projectCode")
                if (parameters == null) {
                    reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                    return
                } else {
                    // The project code is handled in a coroutine on the IO dispatcher, registered
                    // in timeoutQueue under "ProjectCode" so that release() cancels it.
                    timeoutQueue.launchJob("ProjectCode") {
                        launch(Dispatchers.IO) { DeepLinkHandleCoroutine(parameters, this@AppOpeningManager, context)(this) }
                    }
                }
            }
            DeepLinkType.NOT_RECOGNIZED -> {
                reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                return
            }
            else -> {
                reportError(DisplayableException(StringResolver.resolve(context, R.string.error_wrong_link), 0))
                return
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        // Once the availability check is done, each resume asks for the install again until it is
        // completed.
        if (arSupport.availabilityChecked && !arSupport.installCompleted) {
            arSupport.requestInstall()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * The error is logged silently in every case; when there is an activity, the message is
     * toasted on the UI thread and the activity finishes, which ends the opening.
     */
    fun reportError(error: Throwable) {
        ErrorReport.withThrowable(error).silent()
        val activity: Activity? = this.activity
        if (activity != null) {
            activity.runOnUiThread {
                Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
            }
            activity.finish()
        }
    }

    private fun openCategory(categoryId: Long) {
        // The category, datasheet and furniture openers are all kept in openerQueue under the key
        // "AndroidConfiguratorOpener", so release() clears them.
        openerQueue.add("AndroidConfiguratorOpener", CategoryOpening(this, categoryId)())
    }

    private fun openDatasheet(catalogId: Long, furnitureId: Long?, furnitureRef: String?) {
        val furniture: Single<Furniture> = loadFurniture(catalogId, furnitureId, furnitureRef)
        openerQueue.add("AndroidConfiguratorOpener", DatasheetOpening(furniture, this)())
    }

    private fun openFurniture(catalogId: Long, furnitureId: Long?, furnitureRef: String?) {
        val furniture: Single<Furniture> = loadFurniture(catalogId, furnitureId, furnitureRef)
        openerQueue.add("AndroidConfiguratorOpener", LoadFurnitureAction(furniture, this)())
    }

    private fun openHome() {
        val activity = this.activity
        if (activity != null) {
            DeepLinkParser.startOpening(activity)
            // In the foreground only the screen in front is refreshed: the link's screen leaves.
            if (activity is LinkActivity) activity.finish()
        }
    }

    enum class OpeningOrigin {
        /** Normal start of the application */
        APP_START,

        /** Opening from a deep link */
        DEEP_LINK
    }

    /**
     * Each type is matched against the raw deepLinkType query value through uriValue.
     */
    enum class DeepLinkType private constructor(private val uriValue: String) {
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"),
        FURNITURE_OPENING("furniture_opening"),
        HOME_OPENING("home_opening"),
        PROJECT_CODE("project_code");

        companion object {
            /**
             * Matching ignores case, so "Category_Opening" resolves to CATEGORY_OPENING; null,
             * empty or unknown values give NOT_RECOGNIZED.
             */
            fun resolveForRaw(raw: String?): DeepLinkType {
                if (raw != null && !raw.isEmpty()) {
                    for (type in values()) {
                        if (type.uriValue.equals(raw, ignoreCase = true)) {
                            return type
                        }
                    }
                }
                return NOT_RECOGNIZED
            }
        }
    }

    inner class BranchCallbacks

    enum class StartMode {
        /** No deep link and no app navigation: opens the configurator */
        CONFIGURATOR,

        /** Deep link that does not need the camera permission */
        DEEP_LINK_NO_PERMISSION,

        /** Deep link that needs the camera permission */
        DEEP_LINK_WITH_PERMISSION,

        /** No deep link: opens the home screen */
        HOME
    }

    /** Parses deep links and starts the app opening. */
    companion object DeepLinkParser {
        /**
         * For "...?deepLinkType=home_opening&x=1" this returns HOME_OPENING; a missing or empty
         * type gives NOT_RECOGNIZED.
         */
        fun parseUriType(uri: String): DeepLinkType {
            val typeRaw: String? = getQueryParam(uri, "deepLinkType")
            if (typeRaw != null && !typeRaw.isEmpty()) {
                return DeepLinkType.resolveForRaw(typeRaw)
            }
            return DeepLinkType.NOT_RECOGNIZED
        }

        /**
         * Returns the value of a query param, if found. This is expected to parse
         * a substring in the following form : [somethinghere]keyName=value[&][optional].
         */
        fun getQueryParam(uri: String, key: String): String? {
            // Finds the first occurrence of the key text anywhere in the uri and skips it plus one
            // character for the "=". For "x?catalogId=12&furnitureId=5" with key "catalogId",
            // index is 2 and start is 2 + 9 + 1 = 12, so the value is "12".
            val index: Int = uri.indexOf(key)
            if (index == -1) {
                return null
            }
            val start: Int = key.length + index + 1
            // A key that ends the uri with no "=" puts start past the end and returns null. "key="
            // at the end gives an empty rest, whose split leaves nothing once empties are dropped,
            // so that also returns null.
            if (start > uri.length) {
                return null
            }
            val rest: String = uri.substring(start)
            // The value stops at the first "&"; "key=&y=1" returns "" because only trailing empty
            // parts are dropped.
            return Regex("&").split(rest).dropLastWhile { it.isEmpty() }.firstOrNull()
        }

        /**
         * Returns the same query parameter as [getQueryParam], but parsed as `long`.
         * Return `null` if the value could not be parsed to `long`.
         */
        fun getLongParam(uri: String, key: String): Long? {
            // Null when the parameter is missing or is not a valid long, such as "12a"; no
            // exception escapes.
            val value: String? = getQueryParam(uri, key)
            return if (value == null) {
                null
            } else try {
                value.toLong()
            } catch (e: NumberFormatException) {
                null
            }
        }

        /**
         * A direct "$deeplink_path" entry wins. Otherwise each key name is tried with
         * decodeDeepLinkPath() and the first one holding the marker is returned. Decoding errors
         * are not caught here and reach the caller.
         */
        fun getDeepLinkPath(data: JSONObject?): String? {
            if (data == null) {
                return null
            }
            if (data.has("\$deeplink_path")) {
                return data.getString("\$deeplink_path")
            }
            val keys: Iterator<String> = data.keys()
            while (keys.hasNext()) {
                val candidate: String = keys.next()
                val decode: String? = decodeDeepLinkPath(candidate)
                if (decode != null) {
                    return decode
                }
            }
            return null
        }

        @Throws(UnsupportedEncodingException::class)
        fun decodeDeepLinkPath(rawUri: String?): String? {
            if (rawUri != null) {
                val uri: String = URLDecoder.decode(rawUri, "UTF-8")
                val index: Int = uri.indexOf("\$deeplink_path")
                if (index != -1) {
                    val indexEqualChar: Int = index + "\$deeplink_path".length
                    if (indexEqualChar + 2 > uri.length) {
                        return null
                    }
                    return uri.substring(indexEqualChar + 2)
                }
            }
            return null
        }

        /**
         * In the foreground the current screen is only refreshed. Otherwise the mode is resolved
         * without a uri, so only HOME or CONFIGURATOR apply. The configurator requests
         * CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS in the primary catalog's default 3D mode, or in
         * VIEWER when there is no primary catalog. The home screen starts with
         * FLAG_ACTIVITY_CLEAR_TOP.
         */
        fun startOpening(activity: Activity) {
            if (TalrerelApplication.isInForeground()) {
                TalrerelApplication.getScreen()!!.refresh()
                return
            }
            when (val startMode = resolveStartModeFor(activity, null)) {
                StartMode.CONFIGURATOR -> {
                    val catalog: Catalog? = DataManager.catalogData.findPrimaryCatalog(false)
                    val mode3d: Mode3d = if (catalog == null) Mode3d.VIEWER else defaultMode3d(catalog)
                    val request = ProjectEditState()
                    request.operation = ProjectEditState.ProjectOperation.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                    request.displayMode = mode3d
                    ConfiguratorOpener.loadState(request)
                }
                StartMode.DEEP_LINK_NO_PERMISSION, StartMode.DEEP_LINK_WITH_PERMISSION, StartMode.HOME -> {
                    val homeIntent: Intent = AbstractHomeActivity.createIntent(activity)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    LinkActivity.launch(activity, homeIntent)
                    activity.startActivity(homeIntent)
                }
                else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
            }
        }

        /**
         * With a uri only the link type counts: FURNITURE_OPENING and PROJECT_CODE need the camera
         * permission, and all other types, unrecognized included, do not. Without a uri the
         * context must not be null, and no_app_navigation selects CONFIGURATOR over HOME.
         */
        fun resolveStartModeFor(context: Context?, uri: String?): StartMode {
            if (uri != null) {
                return when (parseUriType(uri)) {
                    DeepLinkType.FURNITURE_OPENING, DeepLinkType.PROJECT_CODE -> StartMode.DEEP_LINK_WITH_PERMISSION
                    else -> StartMode.DEEP_LINK_NO_PERMISSION
                }
            }
            return if (!context!!.resources.getBoolean(R.bool.no_app_navigation)) StartMode.HOME else StartMode.CONFIGURATOR
        }
    }
}
