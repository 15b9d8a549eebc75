/*
 * Drives the catalog, home screen and drawer from the app's start through an AppHost, against the
 * replacement server that the class rule keeps running for the whole class. Each test starts with
 * startToHome, or with catalog() on top of it. It then taps texts or views and waits with waitFor
 * or until before it checks the texts shown, the intents collected in host.outside, or the data
 * layer's registry. The helpers find views by walking the view tree: a field by its
 * TextInputLayout's hint, and a heart by climbing from a row's text up to the row.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import app.data.row.DataLayerRegistry
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.util.views.BookmarkImageView
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The catalog as the user reaches it from the start (sign in, the drawer's "Catalog"): its
 * categories, the capture beside a category's products, back inside it, a product's photo album,
 * the made-to-measure sizing and the contact form, with the replacement server's data.
 */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CatalogScreenTest {
    /**
     * JUnit builds a new instance for each test, so each test drives its own AppHost.
     */
    private val host = AppHost()

    /** From the start to the catalog's top categories, through the drawer. */
    private fun catalog() {
        host.startToHome()
        host.openDrawer()
        host.tap("Catalog")
        // Waiting for the first category means that callers tap only once the categories are
        // shown.
        host.waitFor("Kitchens")
    }

    /** The toolbar's navigation button: the drawer's indicator, or the back arrow inside the catalog. */
    private fun navigationButton(): View {
        val toolbar = host.top!!.findViewById<Toolbar>(R.id.base_toolbar)
        // The first ImageButton child of the toolbar is taken, and first throws if the toolbar has
        // none.
        return (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }
    }

    /**
     * Depth-first and lazy, each view before its children, so a search with first stops at the
     * earliest match in that order.
     */
    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    /** The field whose label starts with [label]. */
    private fun field(label: String): EditText = views(host.top!!.window.decorView)
        .filterIsInstance<TextInputLayout>().first { it.hint?.startsWith(label) == true }.editText!!

    /**
     * Text is set directly, without a tap; the id must belong to the top screen's layout.
     */
    private fun type(id: Int, text: String) = host.top!!.findViewById<EditText>(id).setText(text)

    @Test
    fun subCategoryListsItsProductsAndTheCapture() {
        catalog()
        host.tap("Kitchens")
        host.waitFor("Wall units")
        host.tap("Base units")
        host.waitFor("Showroom kitchen")
        // The list of screen texts is the failure message, so a failure shows what was on screen.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Base unit 60", "Base unit 80", "Oven tower")))
    }

    @Test
    fun backAndTheToolbarArrowGoUpOneLevel() {
        catalog()
        host.tap("Kitchens")
        host.tap("Base units")
        host.waitFor("Base unit 60")
        host.back()
        host.waitFor("Wall units")
        assertFalse(host.texts().contains("Base unit 60"))
        host.tap("Base units")
        host.waitFor("Base unit 60")
        // The toolbar's arrow must go up the same single level as back did above.
        host.tap(navigationButton())
        host.waitFor("Wall units")
        assertTrue(host.top is CatalogActivity)
    }

    @Test
    fun aTappedPhotoOpensTheAlbumAtItAndTheAlbumCloses() {
        catalog()
        host.tap("Kitchens")
        host.tap("Base units")
        host.tap("Base unit 80")
        // The datasheet's album lists the photos after the presentation one: the second is swiped to and tapped.
        var found: RecyclerView? = null
        // The lookup is redone in each round, because the album may not exist yet; two items means
        // the two photos after the presentation one.
        assertTrue(host.until { found = host.top!!.findViewById(R.id.fragment_description_album_recycler); found?.adapter?.itemCount == 2 })
        val album = found!!
        album.scrollToPosition(1)
        // Running the host lays out the scroll, so that the holder at position 1 exists for the
        // tap.
        host.runHost()
        host.tap(album.findViewHolderForAdapterPosition(1)!!.itemView)
        val pager = host.top!!.findViewById<ViewPager2>(R.id.fragment_fullscreen_album_pager)
        assertTrue(host.until { pager.isShown && pager.adapter?.itemCount == 2 })
        // The pager must open at the tapped photo, index 1, not at the first one.
        assertEquals(1, pager.currentItem)
        host.tap("Close")
        // The pager's absence from the top screen's views means that the full-screen album has
        // closed.
        assertTrue(host.until { host.top!!.findViewById<View>(R.id.fragment_fullscreen_album_pager) == null })
        assertTrue(album.isShown)
    }

    @Test
    fun sizingRefusesAWidthOutOfRangeAndGoesOnToTheProducts() {
        catalog()
        host.tap("Kitchens")
        host.tap("Made to measure")
        host.waitFor("Dimensions of the niche")
        // 2999 must be refused with the error, and the doors step must stay hidden; 1200 is then
        // accepted.
        field("Width").setText("2999")
        host.tap("Next")
        host.waitFor("The width is not valid.")
        assertFalse(host.texts().contains("Number of doors"))
        field("Width").setText("1200")
        host.tap("Next")
        host.waitFor("Number of doors")
        // The doors step is passed as it is, to reach the made-to-measure products.
        host.tap("Next")
        host.waitFor("Made-to-measure unit")
        assertTrue(host.texts().contains("Made-to-measure wardrobe"))
    }

    @Test
    fun aSizeClearedByTheUserStaysEmptyWhenTheNextFieldIsTouched() {
        catalog()
        host.tap("Kitchens")
        host.tap("Made to measure")
        host.waitFor("Dimensions of the niche")
        val width = field("Width")
        // Width gets the focus before it is emptied, so moving to Height is a real focus change
        // that could refill it.
        host.tap(width)
        width.setText("")
        host.tap(field("Height"))
        assertEquals("", width.text.toString())
    }

    /** The form is longer than the screen: the user scrolls down to its button, then touches it. */
    private fun validate() {
        // The button's grandparent must be the ScrollView, or the cast throws.
        val form = host.top!!.findViewById<View>(R.id.catalog_contact_form_validate).parent.parent as ScrollView
        // Scrolling by the content's full height brings the bottom into view, since ScrollView
        // clamps the offset.
        form.scrollTo(0, form.getChildAt(0).height)
        host.runHost()
        host.tap("Validate")
    }

    @Test
    fun contactFormRefusesAnEmptyWishThenSendsTheMail() {
        catalog()
        host.tap("Kitchens")
        host.tap("Custom project")
        host.waitFor("Contact form")
        type(R.id.catalog_contact_form_first_name_edit_text, "Ada")
        type(R.id.catalog_contact_form_last_name_edit_text, "Lovelace")
        type(R.id.catalog_contact_form_email_edit_text, "ada@example.test")
        validate()
        host.waitFor("Please describe your wish.")
        // A refused form must not have sent anything out.
        assertTrue(host.outside.isEmpty())
        type(R.id.catalog_contact_form_wish_edit_text, "A pantry under the stairs")
        validate()
        assertTrue(host.until { host.outside.isNotEmpty() })
        val mail = host.outside.single()
        assertEquals("Contact form", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(text, listOf("Ada", "Lovelace", "ada@example.test", "A pantry under the stairs").all { it in text })
    }

    /** The heart (bookmark button) of [product]'s row. */
    private fun heart(product: String): BookmarkImageView = generateSequence(host.waitFor(product)) { it.parent as? View }
        .first { it.parent is RecyclerView }.findViewById(R.id.item_furniture_bookmark)

    /** The heart's face is the bookmarked one. */
    private fun showsBookmarked(heart: BookmarkImageView) =
        (heart.drawable.current as BitmapDrawable).bitmap.sameAs((host.app.getDrawable(R.drawable.ic_action_bookmarked) as BitmapDrawable).bitmap)

    /** The texts of the rows of the drawer's Favorites, opened from home; back to home, once its drawer has slid shut. */
    private fun favorites(): List<String> {
        val home = host.top!!
        host.openDrawer()
        host.tap("Favorites")
        var list: RecyclerView? = null
        // Each round looks the list up again and waits until its adapter has at least one row.
        check(host.until { list = host.top!!.findViewById(R.id.fragment_bookmarks_recycler); (list?.adapter?.itemCount ?: 0) > 0 })
        // The rows' texts are flattened into one list, so callers test only membership.
        val rows = host.rows(list!!).flatten()
        host.back()
        // A check, not an assert: a drawer left open makes the helper fail, so the next taps
        // cannot land on the drawer.
        check(drawerShuts(home))
        return rows
    }

    /** The drawer slides shut frame after frame as [home] is drawn again (its shade with the frame after); whether it did. */
    private fun drawerShuts(home: Activity): Boolean {
        // The DrawerLayout is found as the parent of the base_drawer view.
        val drawer = home.findViewById<View>(R.id.base_drawer).parent as DrawerLayout
        // 720 × 1280 pixels is the 360dp × 640dp screen of the qualifiers at xhdpi's factor of 2.
        val frame = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
        // Each round reads the drawer's visibility, then draws home into the frame, so the slide
        // advances between rounds.
        return host.until { !drawer.isDrawerVisible(GravityCompat.START).also { home.window.decorView.draw(frame) } }
    }

    @Test
    fun backClosesTheOpenDrawerAndHomeStaysThenASecondBackLeaves() {
        val home = host.startToHome()
        host.openDrawer()
        host.back()
        // The first back only closes the drawer, so home stays.
        assertFalse(home.isFinishing)
        assertTrue(drawerShuts(home))
        assertTrue(host.top === home && host.texts().contains("Meubles bas"))
        host.back()
        // With the drawer shut, the second back finishes home.
        assertTrue(home.isFinishing)
    }

    @Test
    fun rowsHeartsBookmarkTheirProductsAndASecondTouchRemovesOne() {
        host.startToHome()
        // Each home shortcut opens the list that holds its product, and back returns to home.
        for ((shortcut, product) in listOf("Meubles bas" to "Base unit 80", "Meubles hauts" to "Wall unit 60")) {
            host.tap(shortcut)
            host.tap(heart(product))
            // The heart is found again in each round, because its row may be rebound while it
            // updates.
            assertTrue(product, host.until { showsBookmarked(heart(product)) })
            host.back()
        }
        assertTrue(favorites().containsAll(listOf("Base unit 80", "Wall unit 60")))
        host.tap("Meubles hauts")
        host.tap(heart("Wall unit 60"))
        // A second touch on the same heart must bring back the face that is not bookmarked.
        assertTrue(host.until { !showsBookmarked(heart("Wall unit 60")) })
        host.back()
        val left = favorites()
        assertTrue(left.toString(), "Base unit 80" in left && "Wall unit 60" !in left)
    }

    @Test
    fun theCatalogsCategoriesWithProductsAreListedOnceEach() {
        catalog()
        // No category given: the search over the whole catalog starts from its root.
        val catalog = DataLayerRegistry.catalogData.findPrimaryCatalog(false)
        // blockingGet waits for the whole flow, so the names list is complete before the checks.
        val names = DataLayerRegistry.categoryData.categoriesFlow(emptyList(), catalog).map { it.name() }.toList().blockingGet()
        // distinct() == names holds only if no category name repeats.
        assertTrue(names.toString(), names.containsAll(listOf("Base units", "Wall units")) && names.distinct() == names)
    }

    companion object {
        /**
         * The class rule keeps one replacement server running for all the tests of the class.
         */
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
