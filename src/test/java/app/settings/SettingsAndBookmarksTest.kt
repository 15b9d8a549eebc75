/*
 * Drives the bookmarks and settings screens under Robolectric, then builds the mask editor and
 * door structures on a started engine. Before each test, seedCache fills the database cache from
 * stub JSON files so the screens have catalog data. Screens are opened with open and read through
 * the visible views that views and texts collect, while idleUntil runs the main looper until a
 * condition holds. Each test triggers an action on a view or controller and then checks its effect
 * in storage, the scene mode, the started activity or the objects built.
 */
package app.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import app.configurator2.AppController
import app.database.DatabaseHolder
import app.database.StorageHolder
import app.dbcache.CacheDatabase.CacheType
import app.dialog.ConfirmDialog
import app.cupboard.DoorStructure
import app.cupboard.StructureType
import app.scene4.MaterialObj
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable
import model.parttype.PartType
import app.engine.EngineManager
import app.engine.EngineTest
import app.math.vector.Vector32
import collection.InnerArray
import app.observable.Observer
import app.page.PageController
import app.page.PageData
import app.undo.HistoryListener.Action
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.BookmarksActivity
import com.talrerel.quadenix.android.activities.SettingsActivity
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import app.gdx.texture.PixmapTextureData
import data.sync.ValueMap
import io.reactivex.rxjava3.core.Flowable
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
 * The settings screen's entries, the bookmarks and the mask editor's history, each through the
 * app's own controllers and screens, over a cache that holds the replacement server's catalog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h4000dp-xhdpi")
class SettingsAndBookmarksTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun seedCache() {
        // Fills each listed cache table, in this order, from the stub server's files: VERSION
        // comes from version.json, and every other type from tables/ followed by its table's
        // cacheName.
        val cache = DatabaseHolder.cache
        for (type in listOf(CacheType.VERSION, CacheType.USER_INFOS, CacheType.LANGS, CacheType.COMPANIES, CacheType.CATALOG_LANG_LINKS, CacheType.CATALOGS,
            CacheType.CATEGORIES, CacheType.FURNITURES)) {
            val table = cache.getCache(type)
            val text = File("stubs/server/data/" + if (type == CacheType.VERSION) "version.json" else "tables/${table.cacheName}.json").readText()
            // version.json holds a single object, so it is wrapped in brackets to parse as a
            // one-element list like the table files.
            val maps: List<Map<String, Any?>> = Gson().fromJson(if (type == CacheType.VERSION) "[$text]" else text,
                object : TypeToken<List<Map<String, Any?>>>() {}.type)
            // Each row becomes a ValueMap and passes through the table's own execute for the
            // type's endpoint before the results are inserted; blockingGet waits until all rows
            // are done.
            cache.insert(table.execute(type.endpoint.directCall(), Flowable.fromIterable(maps.map { ValueMap(it, true) })).toList().blockingGet(), table)
        }
    }

    /**
     * Polls for up to 20 s: each round runs 100 ms of main-looper time and then sleeps 20 ms of
     * real time so work on other threads can advance. The final assertTrue fails the test on
     * timeout.
     */
    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()

    /**
     * Collects every shown view depth-first; a view that is not shown is skipped along with its
     * whole subtree, so hidden text never matches.
     */
    private fun views(v: View, out: MutableList<View> = ArrayList()): List<View> {
        if (v.isShown) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        }
        return out
    }

    /**
     * Buttons count here too, since Button is a TextView.
     */
    private fun texts(activity: Activity) = views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun bookmarkedProductIsListedAndItsBookmarkButtonRemovesIt() {
        // As the configurator's bookmark button adds the selected product (FUR-001).
        var added = false
        // The add completes asynchronously, so the flag is set in the subscriber and awaited
        // below.
        AppController.getBookmarkOperations().addBookmarks(listOf(1L)).subscribe { added = true }
        idleUntil { added }
        val bookmarks = open(BookmarksActivity::class.java)
        idleUntil { "Base unit 60" in texts(bookmarks) }
        views(bookmarks.window.decorView).first { it.id == R.id.item_furniture_bookmark }.performClick()
        // The catalog string showing marks the list as updated; after that, the product must be
        // gone from both the screen and bookmarkStorage.
        idleUntil { app.getString(R.string.catalog) in texts(bookmarks) }
        assertFalse("Base unit 60" in texts(bookmarks))
        assertFalse(1L in StorageHolder.bookmarkStorage)
    }

    @Test
    fun renderingQualityChosenInTheSettingsIsTheConfiguratorsQuality() {
        val settings = open(SettingsActivity::class.java)
        idleUntil { app.getString(R.string.rendering_quality) in texts(settings) }
        // The spinner of the row that the label heads.
        val label = views(settings.window.decorView).first { it is TextView && it.text == app.getString(R.string.rendering_quality) }
        // The label's parent must hold exactly one Spinner; single() fails if that row's layout
        // changes.
        val spinner = views(label.parent as View).filterIsInstance<Spinner>().single()
        // HIGH is the starting quality, and spinner position 0 must lead to LOW.
        assertEquals(EngineManager.Quality.HIGH, AppController.current().platform().getSceneMode())
        spinner.setSelection(0, false)
        idleUntil { AppController.current().platform().getSceneMode() == EngineManager.Quality.LOW }
    }

    @Test
    fun catalogUpdateConfirmedInTheSettingsRestartsTheDownload() {
        val settings = open(SettingsActivity::class.java)
        idleUntil { app.getString(R.string.update_catalog) in texts(settings) }
        views(settings.window.decorView).first { it is Button && it.text == app.getString(R.string.update_catalog) }.performClick()
        // The click first shows a ConfirmDialog fragment instead of restarting at once.
        idleUntil { settings.supportFragmentManager.fragments.any { it is ConfirmDialog } }
        val dialog = settings.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        (dialog.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the tasks the positive click posted, so the next activity has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(settings).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, started.component!!.className)
        // The mode travels as a serializable extra whose key is the package name followed by
        // DOWNLOAD_MODE.
        assertEquals(SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE, started.getSerializableExtra("${app.packageName}DOWNLOAD_MODE"))
    }

    @Test
    fun maskEditorHistoryReachesItsScreenAndTheMaskIsCaptured() {
        // The 3D engine as the configurator's screen starts it (a GL that draws nothing).
        EngineTest.start()
        // A 40 by 30 PNG in a temp file gives the editor a texture of known size.
        val photo = File.createTempFile("photo", ".png").apply { deleteOnExit() }
        Pixmap(40, 30, Pixmap.Format.RGBA8888).also { PixmapIO.writePNG(FileHandle(photo), it); it.dispose() }
        // The mask editor's screen, loaded as CmdEditorLoad loads it.
        val editor = PageController()
        editor.loadTexture(photo.path)
        // Three points written x:y and each ended by ';', giving the triangle (0,0), (40,0),
        // (40,30).
        editor.loadContent("0:0;40:0;40:30;")
        // pageBuffers holds the actions the editor currently offers.
        fun state() = editor.pageBuffers.value!!.toList()
        assertEquals(listOf(Action.CLEAR_ALL, Action.VALIDATE), state())
        // After loading, clear and validate are offered; clearAll leaves only undo, and undoing
        // brings back redo beside clear and validate.
        editor.stage.clearAll()
        assertEquals(listOf(Action.UNDO), state())
        editor.stage.undo()
        assertEquals(listOf(Action.REDO, Action.CLEAR_ALL, Action.VALIDATE), state())
        // CmdEditorGetMask: the next frame captures the mask.
        val masks = ArrayList<PageData>()
        editor.queue.subscribe(object : Observer<PageData> {
            override fun onComplete() {}
            override fun onNext(data: PageData) { masks.add(data) }
        })
        // Marking the editor dirty makes the following tick publish exactly one PageData on queue.
        editor.dirty = true
        editor.tick()
        val mask = masks.single()
        // The mask text writes the same points back as floats.
        assertEquals("0.0:0.0;40.0:0.0;40.0:30.0;", mask.text)
        // Black inside the triangle, white outside.
        val pixmap = (mask.style as PixmapTextureData).pixmap
        // At x = 35 the edge from (0,0) to (40,30) is at y = 26.25, so (35, 25) lies inside the
        // triangle; at x = 5 it is at 3.75, so (5, 25) lies outside.
        assertEquals(0x000000ff, pixmap.getPixel(35, 25))
        assertEquals(-1, pixmap.getPixel(5, 25))
        // Redo applies the clear again, so only undo is offered once more.
        editor.redo()
        assertEquals(listOf(Action.UNDO), state())
    }

    @Test
    fun medioDoorIsTwoStackedPanelsWithARailBetween() {
        EngineTest.start()
        // Makes a fresh three-point profile for each use, so no anchor list is shared between
        // fields.
        fun profile() = InnerArray<Vector32>().apply { add(Vector32(0f, 0f, 0f)); add(Vector32(0f, 40f, 0f)); add(Vector32(10f, 40f, 0f)) }
        // A 2 m door with the parts and anchors that CupboardDoor reads from the door's files.
        val door = DoorStructure().apply {
            size.setValues(800f, 2000f, 10f)
            width = 770f
            maleAnchor = profile()
            traverseAnchors["traverse"] = profile()
        }
        // Two part names and one railsName, matching the two panels and one rail asserted below.
        val parts = DoorStructure.Builder().apply { parts.add("oak"); parts.add("glass"); railsName = "alu" }
        val children = StructureType.getStructureByName("struct_medio").builder.createChildren(EngineTest.placeCube(), door, parts).toList()
        assertEquals(listOf("PanelObj", "PanelObj", "RailsObj"), children.map { it.javaClass.simpleName })
        // Positions are taken in child order: upper panel, lower panel, rail.
        val (upper, lower, rail) = children.map { (it as Pickable).position }
        // The upper panel takes what the fixed 987.5 lower one leaves (1012), 1 apart: their centres are 1000.75 apart.
        assertEquals(1000.75f, Math.sqrt(upper.dst2(lower).toDouble()).toFloat(), 1e-3f)
        // The rail sits in the gap, 12.5 below the door's middle.
        assertEquals(-12.5f, rail.y)
        // The piano door's three panels stand as the mezzo door's, turned upright about the same axis.
        fun panels(type: String) = StructureType.getStructureByName(type).builder.createChildren(EngineTest.placeCube(), door, parts)
            .toList().take(3).map { (it as Pickable).rotation }
        // Only the first three children of each structure are compared, and only by rotation.
        assertEquals(panels("struct_mezzo"), panels("struct_piano"))
    }

    @Test
    fun doorPartsAreTypedByTheirFileNames() {
        // The door's part files that CupboardConfig's offsets name: a traverse bar and an H profile.
        assertEquals(PartType.DOOR_TRAVERSE, PartType.defineType("p_opm_aci_traverse10mm_v01"))
        assertEquals(PartType.DOOR_HORIZONTAL, PartType.defineType("p_opm_alu_h_v01"))
    }

    @Test
    fun doorBuildPlacesTwoRoulettesUnderTheDoor() {
        EngineTest.start()
        fun profile() = InnerArray<Vector32>().apply { add(Vector32(0f, 0f, 0f)); add(Vector32(0f, 40f, 0f)); add(Vector32(10f, 40f, 0f)) }
        val door = DoorStructure().apply {
            size.setValues(800f, 2000f, 10f)
            width = 770f
            maleAnchor = profile()
            frontAnchors = profile()
            traverseAnchors["traverse"] = profile()
        }
        val parts = DoorStructure.Builder().apply { parts.add("oak"); parts.add("glass"); railsName = "alu" }
        // build adds its children to this placed cube, where composedChildren then finds them.
        val cupboard = EngineTest.placeCube()
        // As CupboardDoor builds its structure: the rails, the structure's parts and the roulettes.
        StructureType.getStructureByName("struct_medio").builder.build(cupboard, door, parts)
        // Only MaterialObj children are kept; the assertion requires exactly two, both roulettes,
        // in this order.
        val roulettes = cupboard.composedChildren.toList().filterIsInstance<MaterialObj>().map { it.name to it.position }
        // 70 in (the inset 50 and half the male anchor's 40) from each side of the 770 door, whose middle is at -385, at its
        // bottom edge, 5 behind.
        assertEquals(listOf("roulettes.g3dj" to Vector32(-700f, 0f, -5f), "roulettes.g3dj" to Vector32(-70f, 0f, -5f)), roulettes)
    }
}
