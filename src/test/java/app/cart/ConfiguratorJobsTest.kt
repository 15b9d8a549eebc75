/*
 * Exercises the configurator's catalog, project store, cart and cart sending against a local
 * replacement server that is started once for the class. Before each test, storeCatalog loads
 * every catalog table into the cache so that furniture 1 can be built into a Configuration. The
 * cart tests then add it through AppController, force a form type through the private
 * cachedSession field, open CartActivity under Robolectric and press send. idleUntil drives the
 * main looper while polling, and tests that edit server files put them back in finally blocks so
 * later tests start from the stored data.
 */
package app.cart

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import api.cache.ApiManager
import app.api.calls.MapResultMapper
import app.configurator.DisposableRegistry
import app.configurator2.AppController
import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import app.dialog.ProcessingDialog
import app.project.callbacks.ProjectFormType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.CartActivity
import com.talrerel.quadenix.android.activities.fragments.WebViewCart
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.parts.categories.ShadeCategory
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.Flowable
import network.BackendUrl
import network.ReplacementServer
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal
import java.net.URL

/**
 * The configurator's jobs through the app's own controllers, on the SQLite files the Application
 * opens, with the catalog of stubs/server stored as a download stores it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorJobsTest {

    @Before
    fun storeCatalog() {
        // Failures are collected instead of thrown, so every endpoint is still tried and the final
        // assertion lists each failing one with its error.
        val failures = ArrayList<String>()
        // In the download's order.
        for (endpoint in ApiManager.getRequiredEndpoints()) {
            // Endpoints without a known type are skipped.
            val type = ApiManager.getEndpointTypes()[endpoint] ?: continue
            // The home pages are not the configurator's (their mapper fails on the server's rows).
            if (type == CacheDatabase.CacheType.HOMEPAGES) continue
            // A file under tables/ is preferred over one of the same name at the data root; an
            // endpoint with neither file is skipped.
            val file = listOf("tables/", "").map { File(server.data, "$it${type.endpoint.apiName}.json") }
                .firstOrNull { it.isFile } ?: continue
            // The tables as the server serves them (its file urls); the version call answers one object.
            val text = if (file.parentFile.name == "tables") URL("${BackendUrl.origin}/backend.example/cache/${file.name}").readText()
                else "[${file.readText()}]"
            // Both sources parse to a list of rows, each a map of column to value; a root-level
            // file becomes a one-row list through the brackets added above.
            val rows: List<Map<String, Any>> = Gson().fromJson(text, object : TypeToken<List<Map<String, Any>>>() {}.type)
            runCatching {
                // Each row is wrapped in a MapResultMapper and fed through ApiManager.onApiData as
                // if it had been downloaded; blockingGet waits for the result, so any error
                // surfaces here inside runCatching.
                ApiManager.onApiData(type.endpoint, type.endpoint.directCall(), Flowable.fromIterable(rows.map { MapResultMapper(it) }),
                    Flowable.empty(), false, true, true).blockingGet()
            }.onFailure { failures += "${type.endpoint.apiName}: $it" }
        }
        // Comparing against an empty list prints the whole failure list when the assertion fails.
        assertEquals(emptyList<String>(), failures)
    }

    /**
     * Furniture id 1 is the catalog's FUR-001, as the first test asserts.
     */
    private fun furniture(): Configuration = DataLayerRegistry.configurationData.buildConfigurationFromFurnitureId(1L, null)

    /**
     * A null configuration gives a project with no configuration.
     */
    private fun project(configuration: Configuration?) = Project().apply {
        setName("Kitchen")
        environment().setType(EnvironmentType.USER_CAPTURE)
        configuration?.let { addConfiguration(it) }
    }

    @Test
    fun configurationIsBuiltFromTheCatalog() {
        val configuration = furniture()
        assertEquals("FUR-001", configuration.furniture().reference())
        assertNotNull(configuration.structure())
        // Names and prices come from the catalog's language (the device's "en": the English rows).
        assertEquals("Base unit 60", configuration.furniture().name())
        // compareTo ignores scale, so a price of 349.00 still matches 349.
        assertEquals(0, BigDecimal(349).compareTo(configuration.price()))
    }

    @Test
    fun recapSortsTwoCategoryChoosersOfOneShade() {
        val configuration = furniture()
        val shade = configuration.shades().values.first()
        // Two choosers on the same shade, each with its own fresh, empty category passed for all
        // three category arguments.
        val choosers = (1..2).map {
            val category = ShadeCategory(ShadeCategory.ShadeCategoryTempData())
            ConfigurationViewCategoryChooser(TopBannerMode.NO_BANNER, configuration, shade, category, category, category)
        }
        // Zero means neither chooser sorts before the other.
        assertEquals(0, choosers[0].compareTo(choosers[1]))
    }

    private fun idleUntil(done: () -> Boolean) {
        val main = shadowOf(Looper.getMainLooper())
        // Gives up after 20 seconds without failing; callers check the outcome themselves
        // afterwards.
        val until = System.currentTimeMillis() + 20_000
        // Each round runs the main looper's pending work, then sleeps 10 ms so background work can
        // progress.
        while (!done() && System.currentTimeMillis() < until) { main.idle(); Thread.sleep(10) }
    }

    /** A saved project whose configuration is gone from the store cannot be read: it is not loaded. */
    @Test
    fun projectWhoseConfigurationIsGoneIsNotLoaded() {
        val project = project(furniture())
        DataLayerRegistry.projectData.save(project, true)
        // single() fails unless the project holds exactly one configuration; only the
        // configuration's stored row is deleted, and the project row stays.
        DataLayerRegistry.configurationData.configurationDao().delete(project.basicConfigurations().single().id)
        assertNull(DataLayerRegistry.projectData.loadProject(project.id()))
    }

    private fun addToCart(project: Project) {
        // The project holds its own copy of the configuration.
        val configuration = project.allConfigurations().single()
        var done = false
        var failure: Throwable? = null
        // The callbacks set done or failure; idleUntil keeps polling until one of them is set.
        AppController.instance!!.cart.subscribe(DisposableRegistry(), { done = true }, { failure = it },
            listOf(ProjectRecapView.classicUsage(configuration, project)), null, false)
        idleUntil { done || failure != null }
        // A failure from the cart is rethrown as the test's own error; assertTrue then catches a
        // timeout in which neither callback ran.
        failure?.let { throw it }
        assertTrue(done)
    }

    /**
     * The cart's send button in the easy-order flavour (sender_style_value): the quote dialog once it
     * shows its result, and what the server received.
     */
    private fun sendCartQuote(): Pair<ProcessingDialog, String> {
        addToCart(project(furniture()))
        // cachedSession is a private static field (hence set on null), so reflection is used to
        // force the form type that the send button uses.
        AppController::class.java.getDeclaredField("cachedSession").apply { isAccessible = true }
            .set(null, ProjectFormType.EASY_ORDER_QUOTE)
        // setup() takes the activity through its create, start and resume steps.
        val cart = Robolectric.buildActivity(CartActivity::class.java, CartActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        val send = cart.findViewById<Button>(R.id.fragment_cart_button_send)
        idleUntil { send.isEnabled }
        send.performClick()
        var dialog: ProcessingDialog? = null
        // The dialog is looked up again on each poll, because it appears only after the click is
        // processed; the loop stops at either final state.
        idleUntil {
            dialog = cart.supportFragmentManager.fragments.filterIsInstance<ProcessingDialog>().firstOrNull()
            dialog?.state == ProcessingDialog.ProcessingState.RESULTS || dialog?.state == ProcessingDialog.ProcessingState.ERROR
        }
        // dialog!! fails the test if no dialog appeared within the wait; the second value is the
        // server's recorded state, read after sending.
        return dialog!! to URL("${BackendUrl.origin}/_server/state").readText()
    }

    @Test
    fun cartQuoteIsSentToTheQuoteService() {
        val (dialog, received) = sendCartQuote()
        // The result message is passed as the assertion message, so a failure shows what the
        // dialog said.
        assertEquals(dialog.resultMessage, ProcessingDialog.ProcessingState.RESULTS, dialog.state)
        // The last quote_id in the server's state is taken as this send's quote; for example,
        // "quote_id": "Q-7" gives Q-7, which the dialog's message must contain.
        val quote = Regex("\"quote_id\": ?\"([^\"]+)\"").findAll(received).last().groupValues[1]
        assertTrue(dialog.resultMessage, dialog.resultMessage!!.contains(quote))
        assertTrue(received, received.contains("FUR-001"))
    }

    @Test
    fun quoteRefusedByTheServerIsReportedAsFailed() {
        val settings = File(server.data, "quote.json")
        val saved = settings.readText()
        try {
            // The quote settings are no JSON object: the service answers 400 with its error.
            settings.writeText("[]")
            val (dialog, _) = sendCartQuote()
            assertEquals(ProcessingDialog.ProcessingState.ERROR, dialog.state)
            // In the error state the dialog must show the app's own quote-failure string.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sentence_quote_fail), dialog.resultMessage)
        } finally {
            // The file is restored even when an assertion fails, so later tests see the original
            // quote settings.
            settings.writeText(saved)
        }
    }

    @Test
    fun webFormReceivesTheCartAsItIs() {
        val furnitures = File(server.data, "tables/furnitures.json")
        val saved = furnitures.readText()
        try {
            // The name gains an apostrophe and escaped double quotes, characters that must survive
            // being written into the JavaScript call.
            furnitures.writeText(saved.replace("\"Base unit 60, choice of front\"", "\"Base unit 60, chef's \\\"choice\\\" of front\""))
            // Run again because the @Before run stored the unedited table.
            storeCatalog()
            addToCart(project(furniture()))
            AppController::class.java.getDeclaredField("cachedSession").apply { isAccessible = true }
                .set(null, ProjectFormType.WEBVIEW_JS_FORM)
            val cart = Robolectric.buildActivity(CartActivity::class.java, CartActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
            val send = cart.findViewById<Button>(R.id.fragment_cart_button_send)
            val rows = cart.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
            // Also waits for the cart's rows, so the form is sent with the item in it.
            idleUntil { send.isEnabled && (rows.adapter?.itemCount ?: 0) > 0 }
            send.performClick()
            var form: WebViewCart? = null
            idleUntil {
                // The fragment may not exist yet, so the lookup is retried until it has a view.
                form = cart.supportFragmentManager.findFragmentByTag("webview_cart_fragment_tag") as WebViewCart?
                form?.view != null
            }
            // Called by hand so the fragment evaluates its fillForm call, which the shadow WebView
            // then records.
            form!!.onPageLoaded()
            val call = shadowOf(form!!.requireView().findViewById<WebView>(R.id.webview)).lastEvaluatedJavascript
            // The page's function gets the cart's JSON whole, as a string.
            val content = JSONTokener(call.substringAfter("fillForm(").removeSuffix(")")).nextValue() as String
            // Parsing the result as a JSONObject shows the decoded string is valid JSON, and the
            // name must still carry its apostrophe.
            assertTrue(content, JSONObject(content).toString().contains("chef's"))
        } finally {
            // Restores the table file; the next @Before stores the original catalog again.
            furnitures.writeText(saved)
        }
    }

    companion object {
        /**
         * Shared by all tests; its data directory holds the files the tests read and edit.
         */
        private lateinit var server: ReplacementServer.OnDataCopy

        /**
         * Started once for the whole class and stopped after the last test.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ReplacementServer.OnDataCopy()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }
}
