/*
 * Checks, under Robolectric, how deep-link URIs are parsed and routed to screens, how analytics
 * events wait in a SQLite table or go to the service at once, and which measurement and
 * crash-report calls follow the user's consent flags. It also covers mails, the zip export, the
 * network type, error reports, project tags and the rating prompt. Three helpers serve the tests.
 * seedCache loads the replacement server's JSON tables into the API cache, so catalog lookups by
 * id find rows. openLink starts LinkActivity and waits for it to finish. idleUntil pumps the main
 * looper against a wall-clock deadline, because work leaves the main thread and posts back. Tests
 * that depend on consent set ANALYTICS_STATE or CRASH_REPORTING_STATE themselves before acting.
 */
package app.deeplink

import analytics.AnalyticsRecorder
import analytics2.AnalyticsDelegate.EventAction
import analytics2.AnalyticsDelegate.ItemAnalyticsKey
import analytics2.AnalyticsHub
import analytics2.SendSavedDataCoroutine
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.cache.ApiManager
import app.analytics.AnalyticsTracker
import app.api.calls.MapResultMapper
import app.capture.storage.StorageManager
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.database.SqliteOperations
import app.dbcache.CacheDatabase.CacheType
import app.deeplink.ProjectFormFields.InputField
import app.rating.RatingCountIncrement
import app.rating.RatingPopUpCheck
import app.rating.RatingPreferences
import app.settings.AppParameters
import com.google.android.gms.internal.measurement.MeasurementRecorder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CartActivity
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.AppOpeningManager.DeepLinkParser
import com.talrerel.quadenix.android.util.AppOpeningManager.DeepLinkType
import com.talrerel.quadenix.android.util.AppOpeningManager.StartMode
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.quadenix.core.model.objects.runtime.Project
import diagnostics2.ErrorReport
import diagnostics2.ReportHandler
import io.reactivex.rxjava3.core.Flowable
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import mailing.MailBuilder
import network.BackendUrl
import network.ReplacementServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * Deep links and the screens they open, analytics (sent to the service or kept until they can be, measured events,
 * user and device described), project tags and mails, the export of a project's zip, the network check, and error reports.
 * The tests marked with the app's Application run on its bootstrap (databases, controllers, analytics delegate).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrackingTest {
    /**
     * Built through setup(), so the activity is created, started and resumed; it serves as the
     * Context for mails, the zip intent, the network check and the tag fields, and its shadow
     * records the activities it starts.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val app get() = RuntimeEnvironment.getApplication()

    /** Stores the replacement server's catalog in the cache, table by table in the download's order, as a download does. */
    private fun seedCache() {
        // Endpoints with no cache type are skipped, and so are HOMEPAGES and any endpoint with no
        // JSON file under stubs/server/data.
        for (endpoint in ApiManager.getRequiredEndpoints()) {
            val type = ApiManager.getEndpointTypes()[endpoint] ?: continue
            if (type == CacheType.HOMEPAGES) continue
            // The tables/ folder is tried first and the data folder second, so a file in tables/
            // wins when both exist.
            val file = listOf("tables/", "").map { File("stubs/server/data/$it${type.endpoint.apiName}.json") }.firstOrNull { it.isFile } ?: continue
            // A file that holds one JSON object becomes a one-element array, e.g. {"id":1} turns
            // into [{"id":1}], so every file parses as a list of rows.
            val text = file.readText().let { if (it.trimStart().startsWith("{")) "[$it]" else it }
            // Gson reads each row as a map, with numbers as Double, and MapResultMapper hands each
            // map to the cache as one result row.
            val rows: List<Map<String, Any>> = Gson().fromJson(text, object : TypeToken<List<Map<String, Any>>>() {}.type)
            // blockingGet waits until the endpoint's rows are written, so each table is stored
            // before the next one, in the download's order, and all are there when seeding
            // returns.
            ApiManager.onApiData(type.endpoint, type.endpoint.directCall(), Flowable.fromIterable(rows.map { MapResultMapper(it) }),
                Flowable.empty(), false, true, true).blockingGet()
        }
    }

    /** LinkActivity as a link from inside the app starts it; it ends once it has opened what the link names. */
    private fun openLink(uri: String) = Robolectric.buildActivity(LinkActivity::class.java, Intent(app, LinkActivity::class.java)
        .putExtra("LinkInternalOpeningKey", true).setData(Uri.parse(uri))).setup().get().also { link -> idleUntil { link.isFinishing } }

    /** Runs the main thread until [done] holds (work goes off it and comes back). */
    private fun idleUntil(done: () -> Boolean) {
        // The deadline is 20 s of wall-clock time; on timeout the loop just returns and the
        // caller's following assertion reports the failure.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 50 ms and runs the tasks due, then
            // sleeps 20 ms of real time so background threads can finish and post their results
            // back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun deepLinksAreRoutedByTheirTypeAndParameters() {
        // The type value matches whatever its case (Furniture_Opening and category_opening both
        // parse), and numbers are read with getLongParam.
        val furniture = "acova://open?deepLinkType=Furniture_Opening&catalogId=12&furnitureRef=AB-1"
        assertEquals(DeepLinkType.FURNITURE_OPENING, DeepLinkParser.parseUriType(furniture))
        assertEquals(12L, DeepLinkParser.getLongParam(furniture, "catalogId"))
        // A key absent from the query gives null, not an error.
        assertNull(DeepLinkParser.getLongParam(furniture, "furnitureId"))
        assertEquals("AB-1", DeepLinkParser.getQueryParam(furniture, "furnitureRef"))
        // The start mode depends on the link type: a furniture link asks for permission, and a
        // category link does not.
        assertEquals(StartMode.DEEP_LINK_WITH_PERMISSION, DeepLinkParser.resolveStartModeFor(null, furniture))
        val category = "acova://open?deepLinkType=category_opening&categoryId=4x"
        assertEquals(StartMode.DEEP_LINK_NO_PERMISSION, DeepLinkParser.resolveStartModeFor(null, category))
        // A value that is not a whole number, such as 4x, also gives null.
        assertNull(DeepLinkParser.getLongParam(category, "categoryId"))
        // An unknown type value maps to NOT_RECOGNIZED instead of failing.
        assertEquals(DeepLinkType.NOT_RECOGNIZED, DeepLinkParser.parseUriType("acova://open?deepLinkType=basket"))
    }

    @Test
    fun linksOfTheLinkServiceCarryTheirPathEncoded() {
        // The app path sits URL-encoded in the $deeplink_path key (%24 is $, %2F is / and %3F is
        // ?), and the leading slash is dropped from the decoded path.
        val path = DeepLinkParser.decodeDeepLinkPath("https://acova.app.link/?%24deeplink_path=%2Fopen%3FdeepLinkType%3Dhome_opening")
        assertEquals("open?deepLinkType=home_opening", path)
        assertEquals(DeepLinkType.HOME_OPENING, DeepLinkParser.parseUriType(path!!))
        // From a JSON payload the same key is read as plain text, with no decoding.
        assertEquals("open?x=1", DeepLinkParser.getDeepLinkPath(JSONObject().put("\$deeplink_path", "open?x=1")))
        // A link without that key gives null.
        assertNull(DeepLinkParser.decodeDeepLinkPath("https://acova.app.link/plain"))
    }

    @Test
    fun linksThatEndAtAKeyCarryNoValue() {
        // A key with no '=' after it counts as absent: for a parameter, for the type, and for the
        // encoded path.
        assertNull(DeepLinkParser.getQueryParam("acova://open?catalogId", "catalogId"))
        assertEquals(DeepLinkType.NOT_RECOGNIZED, DeepLinkParser.parseUriType("acova://open?deepLinkType"))
        assertNull(DeepLinkParser.decodeDeepLinkPath("https://acova.app.link/?%24deeplink_path="))
    }

    @Test
    fun analyticEventsWaitInTheUserDatabaseUntilSent() {
        // SQLiteDatabase.create(null) opens an in-memory database, so the table lives only for
        // this test; onCreate builds the tables before any insert.
        val storage = StorageManager().apply { database = SqliteOperations(SQLiteDatabase.create(null)); onCreate() }
        val events = storage.analyticsStorage()
        // Rows get ids 1 and 2 in insert order; the columns come back as id, timestamp, action,
        // catalogId, furnitureId, reference and client reference.
        events.addFilter(AnalyticsRecorder.AnalyticEvent(timestamp = 100, action = "open", catalogId = 1, furnitureId = 5,
            furnitureReference = "F5", furnitureClientReference = "C5"))
        events.addFilter(AnalyticsRecorder.AnalyticEvent(timestamp = 200, action = "quote", catalogId = 1, furnitureId = 6,
            furnitureReference = "F6", furnitureClientReference = "C6"))
        // Reads every row the cursor gives for a timestamp bound and closes the cursor through
        // use; a bound of 200 returns the row at 200 and leaves out the row at 100.
        fun since(time: Long) = events.observeElement(time).use { row ->
            generateSequence { if (row.moveToNext()) row.values.toList() else null }.toList()
        }
        assertEquals(listOf(listOf(2L, 200L, "quote", 1L, 6L, "F6", "C6")), since(200))
        // Deleting by id removes row 1, so even a bound of 0 returns only id 2.
        events.removeIds(listOf(1L))
        assertEquals(listOf(2L), since(0).map { it[0] })
    }

    @Test
    fun mailGoesToTheMailAppWithItsRecipients() {
        var sent = false
        // One recipient, one cc and an empty attachment list; sent is checked without idling, so
        // onSuccess runs before sendEmail returns.
        EmailSender.sendEmail(activity, "Quote", "Hello", "a@b.test", "c@d.test", emptyList(), onSuccess = { sent = true })
        val intent = shadowOf(activity).nextStartedActivity
        // SEND_MULTIPLE is used even without attachments, and an empty list adds no EXTRA_STREAM.
        assertEquals("android.intent.action.SEND_MULTIPLE", intent.action)
        assertArrayEquals(arrayOf("a@b.test"), intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertArrayEquals(arrayOf("c@d.test"), intent.getStringArrayExtra(Intent.EXTRA_CC))
        assertEquals("Quote", intent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM))
        assertEquals(true, sent)
    }

    @Test
    fun withoutAMailAppOnlyTheErrorIsReported() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device without a mail app.
        shadowOf(activity.application).checkActivities(true)
        var outcome = ""
        EmailSender.sendEmail(activity, "Quote", onSuccess = { outcome += "sent" }, onError = { outcome += "error" })
        // Only onError runs; if onSuccess had run too, outcome would read senterror or errorsent.
        assertEquals("error", outcome)
    }

    @Test
    fun projectZipIsSavedOnlyWhereTheUserChose() {
        val export = CreateZipDocument()
        // The title offered to the document picker is the file's name without its .zip extension.
        val intent = export.createIntent(activity, File("/tmp/Kitchen.zip"))
        assertEquals("Kitchen", intent.getStringExtra(Intent.EXTRA_TITLE))
        val chosen = Intent().setData(Uri.parse("content://docs/1"))
        // A cancelled pick gives null even when a URI is present, so nothing is written.
        assertNull(export.parseResult(Activity.RESULT_CANCELED, chosen))
        // On RESULT_OK the result pairs the source zip with the chosen document URI.
        assertEquals(File("/tmp/Kitchen.zip") to chosen.data, export.parseResult(Activity.RESULT_OK, chosen))
    }

    @Test
    fun meteredNetworksCountAsMobile() {
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Clearing removes the capabilities the shadow starts with, so only the ones added here
        // count.
        shadowOf(capabilities).clearCapabilities()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The same capabilities object stays registered for the active network, so each later
        // change to it is seen by detectNetworkType without registering it again.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        // INTERNET without NOT_METERED counts as mobile; with NOT_METERED it is OTHER; without
        // INTERNET it is NO_NETWORK, whatever else is set.
        assertEquals(NetworkTypeDetector.NetworkType.MOBILE_CONNECTION, NetworkTypeDetector.detectNetworkType(activity))
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        assertEquals(NetworkTypeDetector.NetworkType.OTHER, NetworkTypeDetector.detectNetworkType(activity))
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertEquals(NetworkTypeDetector.NetworkType.NO_NETWORK, NetworkTypeDetector.detectNetworkType(activity))
        // With no active network info at all, the answer is NO_NETWORK as well.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(NetworkTypeDetector.NetworkType.NO_NETWORK, NetworkTypeDetector.detectNetworkType(activity))
    }

    @Test
    fun screenErrorsReachTheHandlerAsSilentReports() {
        val received = ArrayList<ErrorReport.ReportState>()
        val failure = IllegalStateException("no catalog")
        // The handler receives exactly one report, of type SILENT, holding the very throwable
        // passed in rather than a wrapper.
        ErrorResultHandler(object : ReportHandler {
            override fun handle(report: ErrorReport.ReportState) { received.add(report) }
        }).invoke(failure)
        assertEquals(ErrorReport.ReportType.SILENT, received.single().type)
        assertSame(failure, received.single().throwable)
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun productViewsReachTheAnalyticsServiceOrWaitUntilTheyCan() {
        // The furniture looked up by id below comes from the seeded cache.
        seedCache()
        val stored = DataLayerRegistry.analyticsData.store
        // Column 5 of a stored analytics row is the furniture reference, so waiting() lists the
        // references of the views still held, in cursor order.
        fun waiting() = stored.observeElement(0).use { row -> generateSequence { if (row.moveToNext()) row.getString(5) else null }.toList() }
        val tracker = AnalyticsHub.configuratorAnalytics
        fun view(id: Long) = tracker.trackFurniture(ItemAnalyticsKey.MODE_360, DataLayerRegistry.furnitureData.findByIds(listOf(id), null).single(), true, false)
        // The service can't be reached (nothing listens there): the view of furniture 1 in 360 is kept in the user DB.
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
        // Pointing the backend at port 1 of the loopback address makes the send fail, and that
        // failure is what keeps the view in the store.
        System.setProperty(BackendUrl.PROPERTY, "http://127.0.0.1:1")
        view(1)
        // The store is written off the main thread, so it is polled before reading.
        idleUntil { waiting().isNotEmpty() }
        assertEquals(listOf("F1"), waiting())
        // From here on the replacement server answers, and its /_server/state reports in
        // analytics_lines how many analytics lines it has received.
        val server = ReplacementServer.start()
        try {
            fun sentLines() = JSONObject(URL(BackendUrl.origin + "/_server/state").readText()).getInt("analytics_lines")
            // The user refused analytics: the view of furniture 2 is kept too.
            AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", false)
            // Without consent the view is stored even though the server is now reachable.
            view(2)
            idleUntil { waiting().size == 2 }
            assertEquals(listOf("F1", "F2"), waiting())
            // Allowed again: the next post-processing sends what waited, and forgets it.
            AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
            // coroutineScope runs SendSavedDataCoroutine as its block and runBlocking waits for
            // it, so both stored lines are sent and their rows deleted before the assertions.
            runBlocking { coroutineScope(SendSavedDataCoroutine()) }
            assertEquals(2, sentLines())
            assertEquals(emptyList<String>(), waiting())
            // A view while allowed goes at once.
            view(3)
            // The direct send is asynchronous, so the count is polled until the third line
            // arrives; the store stays empty because the send did not fail.
            idleUntil { sentLines() == 3 }
            assertEquals(3, sentLines())
            assertEquals(emptyList<String>(), waiting())
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running for the
            // next test.
            ReplacementServer.stop(server)
        }
    }

    @Test
    @Config(application = TalrerelApplication::class, qualifiers = "w360dp-h640dp-xhdpi")
    fun categoryShownInTheCatalogIsMeasuredOnlyWhileAllowed() {
        seedCache()
        // The recorder keeps every event logged in the sandbox, so only the displayCategory
        // actions are counted.
        val measured = MeasurementRecorder.getInstance()
        fun categoryViews() = measured.events.filter { it.params.getString("action") == "displayCategory" }
        fun openCategory() {
            // CatalogActivity opens on the home item; its recycler fills asynchronously, so the
            // wait below polls for a first item.
            val catalog = Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.newIntent(app, CatalogItem.createForHome(app))).setup().get()
            val list = catalog.findViewById<RecyclerView>(R.id.recycler)
            idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
            // The list lays its cells out on the screen's size, and its second cell (category 1) is tapped.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            // At xhdpi, a 360 x 640 dp screen is 720 x 1280 px, the size measured and laid out
            // here; a RecyclerView has no view holders until it is laid out.
            list.layout(0, 0, 720, 1280)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        // As the terms of use do when the user unticks analytics.
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", false)
        // The tracker is told of the new flag by updateAnalyticsState right after each change of
        // the parameter.
        AnalyticsTracker.updateAnalyticsState(app)
        openCategory()
        // A fixed one-second wait gives a stray event time to arrive before checking that none
        // did.
        Thread.sleep(1000)
        assertEquals(0, categoryViews().size)
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
        AnalyticsTracker.updateAnalyticsState(app)
        openCategory()
        idleUntil { categoryViews().isNotEmpty() }
        // single() also proves that the allowed opening logged exactly one category view.
        val view = categoryViews().single()
        assertEquals("inn_action", view.name)
        assertEquals("application", view.params.getString("category"))
        // category_id is the tapped second cell's category, 1, sent as a string.
        assertEquals("1", view.params.getString("category_id"))
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun catalogLinksOpenTheCatalogAtTheirCategoryOrDatasheet() {
        seedCache()
        // Reads the CatalogItem that the link passed to CatalogActivity, and fails if the link
        // started any other activity.
        fun shown(link: LinkActivity): CatalogItem = shadowOf(link).nextStartedActivity
            .also { assertEquals(CatalogActivity::class.java.name, it.component!!.className) }
            .getParcelableExtra("CatalogActivityItemKey")!!
        // The category link's categoryId, 2, becomes the item's category.
        assertEquals(2L, shown(openLink("acova://open?deepLinkType=category_opening&categoryId=2")).category!!.id())
        // A link names the product by its internal reference.
        val datasheet = shown(openLink("acova://open?deepLinkType=datasheet_opening&catalogId=1&furnitureRef=F2"))
        assertEquals(CatalogItem.DisplayMode.DATASHEET, datasheet.displayMode)
        // The reference F2 in catalog 1 resolves to the configuration of furniture id 2, shown as
        // a datasheet.
        assertEquals(2L, datasheet.configurationPair!!.id)
        // A product that the catalog lacks is shown as a wrong link.
        val unknown = openLink("acova://open?deepLinkType=datasheet_opening&catalogId=1&furnitureRef=NONE")
        // An unknown reference shows the wrong-link toast and starts no activity.
        assertEquals(app.getString(R.string.error_wrong_link), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun displayedErrorIsShownOnTheScreenInFrontAndCrashReportedOnlyWhenAllowed() {
        // A CartActivity is set up first, so a screen is in front for showError's dialog.
        Robolectric.buildActivity(CartActivity::class.java, CartActivity.createIntent(app)).setup()
        val refused = IllegalStateException("Quote refused")
        val failed = IllegalStateException("Upload failed")
        // The user refused crash reports in the terms of use.
        AppParameters.setBooleanParameter(app, "CRASH_REPORTING_STATE", false)
        // refreshReporting reads CRASH_REPORTING_STATE again, so the new value applies to the next
        // error.
        TalrerelApplication.refreshReporting(app)
        AppController.instance!!.showError(ErrorReport.displayed(refused).state)
        // The dialog shows the throwable's message whether or not crash reporting is allowed.
        assertEquals("Quote refused", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        AppParameters.setBooleanParameter(app, "CRASH_REPORTING_STATE", true)
        TalrerelApplication.refreshReporting(app)
        AppController.instance!!.showError(ErrorReport.displayed(failed).state)
        assertEquals("Upload failed", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // Only the error raised while reporting was allowed is among Crashlytics' recorded
        // exceptions.
        val recorded = FirebaseCrashlytics.getInstance().recordedExceptions
        assertTrue(failed in recorded)
        assertFalse(refused in recorded)
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun productShownLongerThanThreeSecondsIsTimed() {
        seedCache()
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
        AnalyticsTracker.updateAnalyticsState(app)
        // Furniture 4: the views that the other tests of this class start (furniture 1 to 3) stay started: the class shares one sandbox.
        val furniture = DataLayerRegistry.furnitureData.findByIds(listOf(4L), null).single()
        val measured = MeasurementRecorder.getInstance()
        // Events are filtered on product_ref FUR-004, the reference of furniture 4, because the
        // recorder keeps every event of the sandbox.
        fun events() = measured.events.filter { it.params.getString("product_ref") == "FUR-004" }
        val tracker = AnalyticsHub.configuratorAnalytics
        // Shown in 360 (a silent start), then left after [millis] (views are timed on the wall clock).
        fun show(millis: Long) {
            tracker.trackFurniture(ItemAnalyticsKey.MODE_360, furniture, true, true)
            Thread.sleep(millis)
            tracker.trackFurnitureAction(ItemAnalyticsKey.MODE_360, furniture)
        }
        // A view left at once logs nothing, neither timing nor action.
        show(0)
        assertEquals(emptyList<String>(), events().map { it.name })
        // Left after 3.1 s, the view logs a timing event and then the action event; the timing
        // value is the elapsed milliseconds, so at least 3100.
        show(3_100)
        assertEquals(listOf("inn_timing", "inn_action"), events().map { it.name })
        assertTrue(events()[0].params.getLong("value") >= 3_100)
        // The action names the mode, 360.
        assertEquals("360", events()[1].params.getString("action"))
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun projectTagsAreSavedAndSuggestedInTheProjectForm() {
        val tagged = Project().apply {
            setName("Kitchen")
            environment().setType(EnvironmentType.USER_CAPTURE)
            // One tag per category: the CUSTOM tag feeds the tags field and the CUSTOMER_NAME tag
            // the customer field.
            addTagOfCategory(LocalTag("Renovation", ProjectTagCategory.CUSTOM.dbValue), ProjectTagCategory.CUSTOM)
            addTagOfCategory(LocalTag("Dupont", ProjectTagCategory.CUSTOMER_NAME.dbValue), ProjectTagCategory.CUSTOMER_NAME)
        }
        DataLayerRegistry.projectData.save(tagged, true)
        val tags = DataLayerRegistry.instance!!.localTagData
        // The tags are stored off the caller's thread.
        idleUntil { tags.tagsOfType(Taggable.TaggableType.PROJECT).blockingGet().size == 2 }
        fun suggested(project: Project?): Map<InputField, List<String>> {
            // New fields on each call, so the adapters read come from this load only.
            val fields = listOf(InputField.TAGS, InputField.CUSTOMER).associateWith { AutoCompleteTextView(activity) }
            // Any report handed to the handler fails the test with the reported throwable.
            LoadProjectTags(activity, project, fields, object : ReportHandler {
                override fun handle(report: ErrorReport.ReportState) = throw AssertionError(report.throwable)
            })()
            // Adapters are set asynchronously, so both are awaited before their items are read.
            idleUntil { fields.values.all { it.adapter != null } }
            // Each field's suggestions, in adapter order.
            return fields.mapValues { (_, field) -> (0 until field.adapter.count).map { field.adapter.getItem(it) as String } }
        }
        // With no project, every stored tag is suggested in the field of its category.
        assertEquals(mapOf(InputField.TAGS to listOf("Renovation"), InputField.CUSTOMER to listOf("Dupont")), suggested(null))
        // The project's own tags are not suggested for it again.
        assertEquals(emptyList<String>(), suggested(tagged)[InputField.TAGS])
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun projectSentByMailCarriesARecapOfEachChosenConfiguration() {
        seedCache()
        val project = Project().apply {
            setName("Kitchen")
            environment().setType(EnvironmentType.USER_CAPTURE)
            // Each configuration is built from a seeded furniture id; furniture 2's reference is
            // FUR-002.
            for (id in listOf(1L, 2L)) addConfiguration(DataLayerRegistry.configurationData.buildConfigurationFromFurnitureId(id, null))
        }
        // The configuration is picked by reference, not by position.
        val chosen = project.basicConfigurations().first { it.furniture().reference() == "FUR-002" }
        // getMailGeneration is cast to MailBuilder to reach recapViews; given one instance id, it
        // returns exactly one recap.
        val recaps = (AppController.getMailGeneration() as MailBuilder).recapViews(listOf(chosen.instanceId()), project)
        assertEquals(listOf("FUR-002"), recaps.map { it.configuration.furniture().reference() })
        // The recap is made on a copy: the project keeps its own configurations.
        assertNotSame(chosen, recaps.single().configuration)
        // The project still holds both configurations after the recap.
        assertEquals(2, project.basicConfigurations().size)
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun userAndDeviceAreDescribedToTheMeasurementAndCrashReports() {
        seedCache()
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
        AnalyticsTracker.updateAnalyticsState(app)
        val users = DataLayerRegistry.userInfosData
        // As the user data is dropped (onFinish) then read again from the downloaded catalog.
        users.onFinish()
        // After onFinish, no user id is set on the measurement recorder.
        assertNull(MeasurementRecorder.getInstance().userId)
        // ensureLoaded reads the user again from the seeded cache and sets its id on both the
        // measurement recorder and Crashlytics.
        users.ensureLoaded()
        val userId = "1" // the user of the catalog's user_infos
        assertEquals(userId, MeasurementRecorder.getInstance().userId)
        assertEquals(userId, FirebaseCrashlytics.getInstance().userId)
        AnalyticsHub.generalAnalytics.sendEvent(EventAction.SEND_QUOTE)
        // Events sent afterwards carry the same id as their user_id parameter.
        assertEquals(userId, MeasurementRecorder.getInstance().events.last().params.getString("user_id"))
        // The AR check of each opening names the device's support.
        openLink("acova://open?deepLinkType=category_opening&categoryId=2")
        // In this environment the AR check reports the markerless property as unsupported.
        assertEquals("unsupported", MeasurementRecorder.getInstance().userProperties["markerless"])
    }

    @Test
    @Config(application = TalrerelApplication::class)
    fun ratingIsAskedFromTheFifthStartOnceTheUserIsIdleThenNotBeforeTomorrow() {
        // RatingPopUpCheck writes its verdict into the BooleanRef while the preferences are
        // edited, and due() returns that verdict.
        fun due() = Ref.BooleanRef().also { RatingPreferences.edit(RatingPopUpCheck(it)) }.element
        val configurator = AppController.instance!!.configurator()
        // Each start of the app counts; the user last touched the configurator 31 s ago.
        repeat(4) { RatingPreferences.edit(RatingCountIncrement) }
        configurator.mLastInteraction = System.currentTimeMillis() - 31_000
        // False at four starts, even though the user has been idle for 31 s.
        assertFalse(due())
        RatingPreferences.edit(RatingCountIncrement)
        // Five starts, but markInteraction sets the last interaction to now, so the user is not
        // idle.
        configurator.markInteraction()
        assertFalse(due())
        configurator.mLastInteraction = System.currentTimeMillis() - 31_000
        // Five starts and 31 s idle: the prompt is due.
        assertTrue(due())
        // Asked again right after being due, it is not due, in line with the test name's
        // not-before-tomorrow rule.
        assertFalse(due())
    }
}
