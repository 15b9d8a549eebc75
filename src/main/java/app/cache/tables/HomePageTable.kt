/*
 * Caches home pages in two tables, homepages and homepage_shortcuts, joined by homepage_id.
 * execute splits each incoming map into one homepages row and one shortcut row per entry of its
 * "shortcuts" list. findHomePages reads pages back, and readHomePage runs a second query for each
 * page's shortcuts, which readShortcut decodes. readShortcut takes the shortcut type from a marker
 * at the start of the stored subtitle. Pages whose photo() is null are dropped from the result,
 * though their documents and shortcuts were already loaded.
 */
package app.cache.tables

import app.data.row.DataLayerRegistry
import app.dbcache.CacheDatabase
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.HomePage
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut.ShortcutType
import data.sync.QueryBuilder
import data.sync.RowReader
import data.sync.RowReader.DataType
import data.sync.TableRows
import data.sync.ValueMap
import data.sync.ValuesBuilder
import io.reactivex.rxjava3.core.Flowable as Flow
import app.database.dropOrClear as dropTable
import app.util.Pair2
import app.util.ScaleType

class HomePageTable(cacheManager: CacheDatabase) : BaseTable(cacheManager, null) {
    /**
     * A new list is built on each access, naming homepage_shortcuts as a table tied to homepages
     * through its homepage_id column.
     */
    override val linkedTables: List<Pair2<String, String>> get() {
        val linkedTables: MutableList<Pair2<String, String>> = ArrayList<Pair2<String, String>>()
        linkedTables.add(Pair2("homepage_shortcuts", "homepage_id"))
        return linkedTables
    }

    /**
     * The homepage_id index serves the per-page shortcut lookup in readHomePage, which filters on
     * that column.
     */
    override fun create() {
        database.execute("CREATE TABLE homepages (_id INTEGER PRIMARY KEY,position INTEGER,name VARCHAR )")
        database.execute("CREATE TABLE homepage_shortcuts (_id INTEGER PRIMARY KEY,title VARCHAR,subtitle VARCHAR,photo_scale_policy VARCHAR,homepage_id INTEGER,category_id INTEGER )")
        database.execute("CREATE INDEX homepage_shortcuts_homepage_id_idx ON homepage_shortcuts(homepage_id ASC)")
        database.execute("CREATE INDEX homepage_shortcuts_category_id_idx ON homepage_shortcuts(category_id ASC)")
    }

    /**
     * Both tables are handled together, so shortcuts never outlive the pages they point to after a
     * reset.
     */
    override fun resetTable(dropExisting: Boolean) {
        database.dropTable("homepages", dropExisting)
        database.dropTable("homepage_shortcuts", dropExisting)
    }

    /**
     * With id null every page is read. With an id at most one row matches, since _id is the
     * primary key, and the list is empty if that page has no photo.
     */
    fun findHomePages(id: Long? = null): List<HomePage> {
        val homePages: MutableList<HomePage> = ArrayList<HomePage>()
        val query = QueryBuilder.createQuery(40)
                .selectColumns("homepages", false)
                .from("homepages")

        // If no id is given, return the full list
        if (id != null) {
            query.whereLong("homepages", "_id", id)
        }
        // The three DataType entries are read by position as _id, position and name, the column
        // order of homepages in create.
        val cursor = database.query(query.toString(),
                DataType.LONG,
                DataType.INT,
                DataType.STRING)

        // Create object representation
        cursor.use { cursor ->
            while (cursor.moveToNext()) {
                // A null from readHomePage means the page had no photo, so it is skipped rather
                // than added.
                val homePage: HomePage? = readHomePage(cursor)
                if (homePage != null) {
                    homePages.add(homePage)
                }
            }
        }
        return homePages
    }

    /**
     * Reads columns 0 to 2 of the caller's current row, then reuses the local name cursor for a
     * separate shortcut query, leaving the caller's cursor where it was.
     */
    fun readHomePage(cursor: RowReader): HomePage? {
        var cursor: RowReader = cursor
        val homePage = HomePage(
                cursor.getLong(0),
                cursor.getInt(1),
                cursor.getString(2))
        // The page gets its documents before the photo check, so they are attached even when null is
        // returned.
        DataLayerRegistry.documentData.attachDocument(homePage)
        val homePageId: Long = homePage.id()
        // The six types follow the column order in create: _id, title, subtitle,
        // photo_scale_policy, homepage_id and category_id.
        cursor = database.query(QueryBuilder.createQuery(100)
                .selectColumns("homepage_shortcuts", false)
                .from("homepage_shortcuts")
                .whereLong("homepage_shortcuts", "homepage_id", homePageId)
                .toString(),
                DataType.LONG,
                DataType.STRING,
                DataType.STRING,
                DataType.STRING,
                DataType.INT,
                DataType.INT)
        // One HomepageShortcutTempData is shared across all shortcut rows of this page, and
        // readShortcut refills it for each row before a HomePageShortcut is built from it.
        cursor.use { cursor ->
            val data: HomePageShortcut.HomepageShortcutTempData = HomePageShortcut.HomepageShortcutTempData()
            while (cursor.moveToNext()) {
                val shortcut: HomePageShortcut = readShortcut(cursor, data)
                homePage.addShortcut(shortcut)
            }
        }

        // Return null if the home page has no photo
        return if (homePage.photo() == null) null else homePage
    }

    /**
     * Reads the row by column index in the homepage_shortcuts order. A marker at the start of the
     * subtitle picks the type and is stripped off. Checks run in a fixed order and the first match
     * wins.
     */
    fun readShortcut(cursor: RowReader, data: HomePageShortcut.HomepageShortcutTempData): HomePageShortcut {
        data.id = cursor.getLong(0)
        data.title = cursor.getString(1)
        data.subtitle = cursor.getString(2)
        val photoScalePolicy: String = cursor.getString(3)

        // default is Fit Center
        data.photoStyle = if (photoScalePolicy.length == 0) ScaleType.FIT_CENTER else ScaleType.fromValue(photoScalePolicy)
        data.homepageId = cursor.getInt(4)
        data.categoryId = cursor.getInt(5).toLong()
        // replace removes every occurrence of the marker, not only the leading one. For example,
        // "[a4]Guide" becomes "Guide" with type WHITEPAGE.
        if (data.subtitle.startsWith(WHITEPAGE_PREFIX)) {
            data.subtitle = data.subtitle.replace(WHITEPAGE_PREFIX, "")
            data.shortcutType = ShortcutType.WHITEPAGE
        } else if (data.subtitle.startsWith(AR_PREFIX)) {
            data.subtitle = data.subtitle.replace(AR_PREFIX, "")
            data.shortcutType = ShortcutType.AR
        } else if (data.subtitle.startsWith(EXTERNAL_CATEGORY_PREFIX)) {
            // For example, "[ext_category]abc" sets itemRef to "abc" and type EXTERNAL_CATEGORY,
            // and the subtitle ends up empty.
            data.subtitle = data.subtitle.replace(EXTERNAL_CATEGORY_PREFIX, "")
            data.itemRef = data.subtitle
            data.shortcutType = ShortcutType.EXTERNAL_CATEGORY
            data.subtitle = ""
        } else if (data.subtitle.startsWith(FURNITURE_PREFIX)) {
            data.subtitle = data.subtitle.replace(FURNITURE_PREFIX, "")

            // Use the furniture as category
            try {
                // For example, "[furniture]123" replaces categoryId with 123 and sets type
                // FURNITURE. "[furniture]abc" fails to parse, so the type is CATEGORY and
                // categoryId keeps the value read from column 5.
                data.categoryId = data.subtitle.toLong()
                data.shortcutType = ShortcutType.FURNITURE
            } catch (e: NumberFormatException) {
                // Use it as an actual category
                data.shortcutType = ShortcutType.CATEGORY
            }
            data.subtitle = ""
        } else if (data.subtitle.startsWith(NEXT_PAGE_PREFIX)) {
            data.subtitle = data.subtitle.replace(NEXT_PAGE_PREFIX, "")
            data.shortcutType = ShortcutType.NEXT_PAGE
        } else if (data.subtitle.startsWith(QR_CODES_PREFIX)) {
            data.subtitle = data.subtitle.replace(QR_CODES_PREFIX, "")
            data.shortcutType = ShortcutType.QR_CODES
        } else {
            // A subtitle with none of the markers is kept as it is, and the shortcut points at the
            // category in categoryId.
            data.shortcutType = ShortcutType.CATEGORY
        }
        val shortcut = HomePageShortcut(data)
        DataLayerRegistry.documentData.attachDocument(shortcut)
        return shortcut
    }

    override fun execute(call: ApiCall, content: Flow<ValueMap>): Flow<TableRows> {
        // Each input gives a homepages list with exactly one row and a shortcut list that is empty
        // when "shortcuts" has no entries.
        val mapper = { values: ValueMap ->
            val shortcuts = java.util.ArrayList<ValuesBuilder>()
            val mainValues = java.util.ArrayList<ValuesBuilder>()
            val builder = ValuesBuilder()
            builder.putLong("_id", values.getLong("id"))
            builder.putInt("position", values.getInt("position"))
            builder.putString("name", values.getNonBlankString("name"))
            mainValues.add(builder)
            for (obj in values.getMapList<Any?>("shortcuts")) {
                val shortcut = ValuesBuilder()
                // Each shortcut entry is wrapped in its own ValueMap. title and subtitle are read
                // through its fromCatalog view, while the id fields and photo_scale_policy come
                // from the raw row.
                val row: ValueMap = ValueMap(obj, false)
                val apiRow = row.fromCatalog()
                shortcut.putLong("_id", row.getLong("id"))
                shortcut.putString("title", apiRow.findString("title"))
                shortcut.putString("subtitle", apiRow.findString("subtitle"))
                val defaultScalePolicy = ScaleType.FIT_CENTER.serverValue()
                // A missing photo_scale_policy defaults to FIT_CENTER's server value. The result
                // is passed through safeFromValue and stored as a server value, which readShortcut
                // later parses with fromValue.
                shortcut.putString("photo_scale_policy",
                        ScaleType.safeFromValue(row.getStringOrDefault("photo_scale_policy", defaultScalePolicy)).serverValue())
                shortcut.putLong("homepage_id", row.getLong("homepage_id"))
                shortcut.putLong("category_id", row.getLong("category_id"))
                shortcuts.add(shortcut)
            }
            Flow.just(
                    TableRows("homepages", mainValues),
                    TableRows("homepage_shortcuts", shortcuts))
        }
        // concatMapEager is used rather than map because each input produces a Flow of two TableRows.
        return content.concatMapEager({ mapper(it) }, Flow.bufferSize(), Flow.bufferSize())
    }

    override val cacheName: String get() {
        return "homepages"
    }

    /**
     * These markers are matched at the start of stored subtitles. execute stores the subtitle as
     * it arrives, so the markers reach the cache and are only read in readShortcut.
     */
    companion object {
        private const val WHITEPAGE_PREFIX: String = "[a4]"
        private const val AR_PREFIX: String = "[ar]"
        private const val EXTERNAL_CATEGORY_PREFIX: String = "[ext_category]"
        private const val FURNITURE_PREFIX: String = "[furniture]"
        private const val NEXT_PAGE_PREFIX: String = "[nextpage]"
        private const val QR_CODES_PREFIX: String = "[qr_codes]"
    }
}
