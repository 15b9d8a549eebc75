package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.database.DatabaseHolder
import app.dbcache.CacheDatabase.CacheType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
import androidx.recyclerview.widget.RecyclerView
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
import java.io.File
import java.time.Duration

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

    private fun collect(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }


    private fun parent(): Activity = Robolectric.buildActivity(Activity::class.java).create().get()

    @Test
    fun homeOpensWithItsFirstLaunchHelp() {
        val home = open(HomeActivityPortrait::class.java, AbstractHomeActivity.createIntent(parent()))
        val texts = ArrayList<String>().also { collect(home.window.decorView, it) }
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.highpoint_sentence_help_home)))
    }

    @Test
    fun catalogListsTheCachedCategories() {
        val catalog = open(CatalogActivity::class.java, CatalogActivity.newIntent(app, CatalogItem.createForHome(app)))
        // The top category, named in the app's language (language_code "en") of its catalog's languages.
        assertTrue(shown(catalog) { it.contains("Kitchens") }.contains("Kitchens"))
        assertFalse(catalog.findViewById<View>(android.R.id.empty).isShown)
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
}
