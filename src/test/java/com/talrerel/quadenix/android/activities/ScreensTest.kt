package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.row.DataLayerRegistry
import app.database.DatabaseHolder
import app.dbcache.CacheDatabase.CacheType
import app.fragments.actions.ScheduleFragmentAction
import app.settings.AppParameters
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The screens that the user reaches once the catalog is downloaded, opened with the intents that
 * the app builds for them, over a cache that holds the replacement server's catalog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Stores the replacement server's rows in the cache through the tables' own row mapping, as a download does. */
    @Before
    fun seedCache() {
        val cache = DatabaseHolder.cache
        for (type in listOf(CacheType.VERSION, CacheType.USER_INFOS, CacheType.LANGS, CacheType.COMPANIES,
            CacheType.CATALOG_LANG_LINKS, CacheType.CATALOGS, CacheType.CATEGORIES, CacheType.FURNITURES, CacheType.DOCUMENTS)) {
            val table = cache.getCache(type)
            val text = File("stubs/server/data/" + if (type == CacheType.VERSION) "version.json" else "tables/${table.cacheName}.json").readText()
            val maps: List<Map<String, Any?>> = if (type == CacheType.VERSION) listOf(Gson().fromJson(text, object : TypeToken<Map<String, Any?>>() {}.type))
                else Gson().fromJson(text, object : TypeToken<List<Map<String, Any?>>>() {}.type)
            val rows = table.execute(type.endpoint.directCall(), Flowable.fromIterable(maps.map { ValueMap(it, true) })).toList().blockingGet()
            cache.insert(rows, table)
        }
        // The search index that the download's post-processing rebuilds.
        cache.furnitures().clearCache()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    /** The texts that the screen shows, once [ready] holds of them (the lists load off the main thread). */
    private fun shown(activity: Activity, ready: (List<String>) -> Boolean = { true }): List<String> {
        var texts = emptyList<String>()
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            texts = ArrayList<String>().also { collect(activity.findViewById(R.id.content_frame), it) }
            if (ready(texts)) break
            Thread.sleep(50)
        }
        return texts
    }

    /** Clicks the view that shows [text] (or its nearest clickable parent), as a tap would. */
    private fun click(activity: Activity, text: String) {
        var v: View? = find(activity.window.decorView, text) ?: throw AssertionError("No view shows " + text)
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        assertTrue("Nothing handles a tap on " + text, v!!.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Scrolls the settings list until a row shows [text]. */
    private fun scrollSettingsTo(activity: Activity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.fragment_settings_recycler)
        shown(activity) { (list.adapter?.itemCount ?: 0) > 0 }
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            if (shown(activity).contains(text)) return
        }
    }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        // The last view showing it: a row's button comes after its label.
        if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    private fun parent(): Activity = Robolectric.buildActivity(Activity::class.java).create().get()

    @Test
    fun catalogListsTheCachedCategories() {
        val catalog = open(CatalogActivity::class.java, CatalogActivity.newIntent(app, CatalogItem.createForHome(app)))
        // The top category, named in the app's language (language_code "en") of its catalog's languages.
        assertTrue(shown(catalog) { it.contains("Kitchens") }.contains("Kitchens"))
        assertFalse(catalog.findViewById<View>(android.R.id.empty).isShown)
    }

    @Test
    fun catalogCategoryLeadsToItsProducts() {
        val catalog = open(CatalogActivity::class.java, CatalogActivity.newIntent(app, CatalogItem.createForHome(app)))
        shown(catalog) { it.contains("Kitchens") }
        click(catalog, "Kitchens")
        assertTrue(shown(catalog) { it.contains("Wall units") }.contains("Base units"))
        click(catalog, "Base units")
        // The category's products, with their prices.
        val texts = shown(catalog) { it.contains("Oven tower") }
        assertTrue(texts.toString(), texts.containsAll(listOf("Base unit 60", "349 €*", "Base unit 80", "Oven tower")))
        assertFalse(texts.contains("Wall unit 60"))
    }

    @Test
    fun productOpensItsDatasheet() {
        val category = DataLayerRegistry.categoryData.findCategoryById(2)!!
        val catalog = open(CatalogActivity::class.java, CatalogActivity.newIntent(app, CatalogItem.createForCategory(app, category = category, mode = CatalogItem.Mode.CLASSIC)))
        shown(catalog) { it.contains("Base unit 60") }
        click(catalog, "Base unit 60")
        val texts = shown(catalog) { it.contains("FUR-001") }
        assertTrue(texts.toString(), texts.containsAll(listOf("Base unit 60", "349 €", "Reference", "FUR-001", "Base unit 60, choice of front",
            app.getString(R.string.display_in_3d))))
        assertFalse(texts.contains("Base unit 80"))
    }

    /** The home's search button opens the catalog's search; a name narrows its products, a name that no product has leaves none. */
    @Test
    fun catalogSearchFiltersTheProducts() {
        val home = open(HomeActivityPortrait::class.java, AbstractHomeActivity.createIntent(parent()))
        assertTrue(home.findViewById<View>(R.id.fragment_home_search_button).performClick())
        val catalog = open(CatalogActivity::class.java, shadowOf(home).nextStartedActivity)
        assertTrue(shown(catalog) { it.contains("Wall unit 60") }.containsAll(listOf("Base unit 60", "Base unit 80", "Oven tower")))
        val name = catalog.findViewById<ViewGroup>(R.id.string_search_grid).let { grid -> (0 until grid.childCount).map { grid.getChildAt(it) } }
            .mapNotNull { (it as? TextInputLayout)?.editText }.first { it.hint == app.getString(R.string.name) }
        name.setText("80")
        assertTrue(catalog.findViewById<View>(R.id.string_search_background).performClick())
        assertEquals(listOf("Base unit 80", "419 €*", "* " + app.getString(R.string.indicated_price)), shown(catalog) { !it.contains("Base unit 60") })
        assertTrue(catalog.findViewById<View>(R.id.fragment_catalog_search_button).performClick())
        name.setText("zzz")
        assertTrue(catalog.findViewById<View>(R.id.string_search_background).performClick())
        assertEquals(listOf("0 " + app.getString(R.string.results)), shown(catalog) { it.size == 1 })
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val home = open(HomeActivityPortrait::class.java, AbstractHomeActivity.createIntent(parent()))
        val menu = home.findViewById<NavigationView>(R.id.base_drawer).menu
        assertEquals(listOf(R.string.favorite, R.string.catalog, R.string.open_project, R.string.projects, R.string.search).map { app.getString(it) },
            (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // "Open a project" asks for the project's code in a dialog (CartAndProjectsTest).
        val expected = listOf(BookmarksActivity::class.java, CatalogActivity::class.java, null, ProjectsActivity::class.java, CatalogActivity::class.java)
        for (i in 0 until menu.size()) {
            assertTrue(menu.performIdentifierAction(menu.getItem(i).itemId, 0))
            // The first start's intro video (the home's showcase) may start in between.
            assertEquals(expected[i]?.name, generateSequence { shadowOf(home).nextStartedActivity?.component?.className }
                .firstOrNull { it != VideoActivity::class.java.name })
        }
    }

    @Test
    fun logOutAsksForConfirmation() {
        val settings = open(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java))
        scrollSettingsTo(settings, app.getString(R.string.log_out))
        click(settings, app.getString(R.string.log_out))
        val dialog = ShadowDialog.getLatestDialog()
        val texts = ArrayList<String>().also { collect(dialog.window!!.decorView, it) }
        assertEquals(listOf(R.string.log_out, R.string.sentence_lost_data, R.string.cancel, R.string.log_out).map { app.getString(it) }, texts)
    }

    /** Once the terms were accepted (at sign-in), the settings show them again with the consent switches. */
    @Test
    fun termsOfUseShowFromTheSettings() {
        AppParameters.setBooleanParameter(app, "ANALYTICS_STATE", true)
        val settings = open(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java))
        scrollSettingsTo(settings, app.getString(R.string.display_cgu))
        click(settings, app.getString(R.string.display_cgu))
        val dialog = ShadowDialog.getLatestDialog()
        val texts = ArrayList<String>().also { collect(dialog.window!!.decorView, it) }
        assertEquals(listOf(R.string.cgu, R.string.cgu_text, R.string.terms_of_use_analytics, R.string.terms_of_use_crash_reports, R.string.close)
            .map { app.getString(it) }, texts)
    }

    @Test
    fun cartShowsItsEmptyState() {
        val cart = open(CartActivity::class.java, CartActivity.createIntent(app))
        assertTrue(shown(cart).contains(app.getString(R.string.sentence_empty_cart)))
    }

    @Test
    fun bookmarksShowTheirEmptyStateLeadingToTheCatalog() {
        val bookmarks = open(BookmarksActivity::class.java, Intent(app, BookmarksActivity::class.java))
        assertEquals(listOf(app.getString(R.string.catalog)), shown(bookmarks))
    }

    /** A child screen's operation asked for before the screen has its view waits for its start. */
    @Test
    fun operationAskedBeforeTheViewWaitsForTheStart() {
        val bookmarks = BookmarksFragment()
        ScheduleFragmentAction(bookmarks, { _, _ -> }, false).invoke()
        assertEquals(1, bookmarks.pendingChildOperations.size)
    }

    @Test
    fun projectsShowTheirEmptyState() {
        val projects = open(ProjectsActivity::class.java, Intent(app, ProjectsActivity::class.java))
        assertEquals(listOf(app.getString(R.string.layout_projects_empty)), shown(projects))
    }

    @Test
    fun settingsListTheirEntries() {
        val settings = open(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java))
        val texts = shown(settings)
        assertTrue(texts.toString(), texts.containsAll(listOf(app.getString(R.string.update_catalog), app.getString(R.string.general_help))))
    }

    @Test
    fun webViewLoadsItsPageUnderItsTitle() {
        val parent = parent()
        WebViewClassicActivity.open(parent, "http://127.0.0.1:1/page", "Page")
        val web = open(WebViewClassicActivity::class.java, shadowOf(parent).nextStartedActivity)
        assertTrue(shown(web).contains("Page"))
        assertEquals("http://127.0.0.1:1/page", shadowOf(web.findViewById<TalrerelWebView>(R.id.webview)).lastLoadedUrl)
    }

    /**
     * A file given to a screen's export (the screenshot generator's zip, ConfiguratorDelegate.saveFile) reaches the
     * document chosen in the picker though the screen was recreated meanwhile (the home and 3D screens, whose child
     * screens fail to come back at their onAttach, cannot be recreated yet; the web page has none).
     */
    @Test
    fun exportReachesTheDocumentChosenOnceTheScreenIsRecreated() {
        val parent = parent()
        WebViewClassicActivity.open(parent, "http://127.0.0.1:1/page", "Page")
        val web = Robolectric.buildActivity(WebViewClassicActivity::class.java, shadowOf(parent).nextStartedActivity).setup()
        val zip = File(app.cacheDir, "Script result.zip").apply { writeBytes("PK output".toByteArray()) }
        web.get().exportLauncher.launch(zip)
        val picker = shadowOf(web.get()).nextStartedActivityForResult.intent
        web.recreate()
        val chosen = File.createTempFile("chosen", ".zip", app.cacheDir) // the picker creates the document empty
        shadowOf(web.get()).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chosen)))
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(zip.readBytes(), chosen.readBytes())
    }
}
