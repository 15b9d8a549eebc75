package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.caldaro.ProjectEditState
import app.configurator2.AppController
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The cart (its rows and total, a removal, the e-mail) and "Open a project" by its code, from the app's start. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CartAndProjectsTest {
    private val host = AppHost()

    /** Home's shortcut, a product's datasheet, "Add to cart" twice: each time the message's button opens the cart. */
    private fun cartWithTheSameProductTwice() {
        host.startToHome()
        host.tap("Meubles bas")
        host.tap("Base unit 60")
        repeat(2) {
            if (it > 0) host.back()
            host.tap("Add to cart")
            host.waitFor("The product was added to your cart.")
            host.acceptDialog()
            check(host.until { host.top is CartActivity && host.find("Base unit 60") != null })
        }
    }

    /** The texts of the cart's product rows, the list scrolled through. */
    private fun cartRows() = host.rows(host.top!!.findViewById(R.id.fragment_cart_recycler))

    private val cartTotal get() = host.top!!.findViewById<TextView>(R.id.fragment_cart_total).text.toString()

    @Test
    fun cartListsItsItemsWithTheTotal() {
        cartWithTheSameProductTwice()
        val rows = cartRows()
        assertEquals(rows.toString(), 2, rows.size)
        assertTrue(rows.toString(), rows.all { it.containsAll(listOf("Reference : FUR-001", "Base unit 60", "349 €")) })
        assertEquals("Total : 698 €", cartTotal)
        // Each row's remove and visualize buttons show their faces.
        val list = host.top!!.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        val buttons = (0 until list.childCount).map(list::getChildAt).flatMap { row ->
            listOf(R.id.item_cart_button_remove, R.id.item_cart_button_visualize).mapNotNull { row.findViewById<ImageView>(it) } }
        assertTrue(buttons.isNotEmpty() && buttons.all { it.drawable != null })
    }

    @Test
    fun removedItemLeavesTheCartAndTheTotalFollows() {
        cartWithTheSameProductTwice()
        host.tap(host.top!!.findViewById<RecyclerView>(R.id.fragment_cart_recycler).findViewById<View>(R.id.item_cart_button_remove))
        host.waitFor("Remove from cart")
        host.acceptDialog()
        check(host.until { cartTotal == "Total : 349 €" })
        assertEquals(1, cartRows().size)
    }

    @Test
    fun cartIsSentByEmailWithItsTotal() {
        cartWithTheSameProductTwice()
        host.tap("Send by email")
        check(host.until { host.outside.isNotEmpty() })
        val mail = host.outside.single()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals(listOf("Send by email", "1 x Base unit 60", "1 x Base unit 60", "Total : 698 €"),
            mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().lines().filter { it.isNotBlank() })
    }

    @Test
    fun recapOf3dIsSentByEmailWithItsTotal() {
        host.startToHome()
        host.open3d()
        host.tap(host.button("MENU_END_ACTIONS"))
        host.tap(host.button("DIRECT_SEND"))
        host.tap("Send by email")
        check(host.until { host.outside.any { it.action == Intent.ACTION_SEND_MULTIPLE } })
        val text = host.outside.single { it.action == Intent.ACTION_SEND_MULTIPLE }.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(text, text.contains("Base unit 60") && text.contains("Total : 349 €"))
    }

    /** The touched button of the cart's row that shows [text]. */
    private fun tapInRow(text: String, button: Int) =
        host.tap(generateSequence(host.waitFor(text)) { it.parent as? View }.first { it.parent is RecyclerView }.findViewById<View>(button))

    /** The first text field in [v]. */
    private fun field(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }

    @Test
    fun projectOf3dShowsAsItsRowBesideASingleProduct() {
        // A single product from its datasheet, then back to home.
        host.startToHome()
        host.tap("Meubles bas")
        host.tap("Base unit 80")
        host.tap("Add to cart")
        host.waitFor("The product was added to your cart.")
        host.acceptDialog()
        check(host.until { host.back(); host.top is AbstractHomeActivity })
        // Two products in 3D, added to the cart from its panel as a project, named in the dialog.
        val screen = host.open3d()
        host.tap(host.button("ADD_FURNITURE"))
        val products = screen.findViewById<RecyclerView>(R.id.fragment_furniture_recycler)
        check(host.until { products.childCount > 0 })
        products.scrollToPosition(2)
        host.tap("Wall unit 60")
        host.waitFor("2 products")
        host.tap(host.button("CART"))
        host.tap(host.app.getString(R.string.add_to_cart))
        check(host.until { host.dialog != null })
        field(host.dialog!!.window!!.decorView)!!.setText("Kitchen")
        host.acceptDialog()
        check(host.until { host.top is CartActivity && host.find("Kitchen") != null })
        val list = host.top!!.findViewById<RecyclerView>(R.id.fragment_cart_recycler)
        val rows = host.rows(list)
        list.scrollToPosition(0)
        // The project's row (its name, date and total) heads its products; the single product's row follows.
        assertEquals(listOf("Kitchen", "Total : 608 €"), rows.first().filterIndexed { i, _ -> i != 1 })
        assertTrue(rows.first()[1], rows.first()[1].matches(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d""")))
        assertEquals(listOf("Base unit 60", "Wall unit 60", "Base unit 80"), rows.drop(1).map { it[3] })
        assertEquals("Total : 1027 €", cartTotal)
        // The project's row opens its products in 3D, and removes them from the cart.
        tapInRow("Kitchen", R.id.item_cart_button_visualize)
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && host.find("2 products") != null })
        host.back()
        check(host.until { host.top is CartActivity })
        tapInRow("Kitchen", R.id.item_cart_button_remove)
        host.waitFor("Remove from cart")
        host.acceptDialog()
        check(host.until { cartTotal == "Total : 419 €" })
        assertEquals(listOf("Base unit 80"), cartRows().map { it[3] })
    }

    /** [code] typed in the dialog's field and validated. */
    private fun typeCode(code: String) {
        host.dialog!!.findViewById<EditText>(R.id.dialog_input_text_edittext).setText(code)
        host.tap("Validate")
    }

    @Test
    fun projectCodeOpensItsProjectInTheConfigurator() {
        host.startToHome()
        host.openDrawer()
        host.tap("Open a project")
        typeCode("UNKNOWN")
        host.waitFor("This project code is not valid.")
        typeCode("K24A7")
        // The server's project waits for the configurator while the camera is asked for.
        val configurator = AppController.getChooserState()
        check(host.until { configurator.mShouldProcessOpeningMode != null })
        val opening = configurator.mShouldProcessOpeningMode!!.second as ProjectEditState
        assertEquals(listOf("FUR-001"), opening.project.allConfigurations().map { it.furniture().reference() })
        check(host.until { host.allowCamera() })
        assertTrue(host.until { host.top is VisualizationActivityPortrait })
        assertTrue(host.until(60) { configurator.isReady() && host.find("Base unit 60") != null })
    }

    @Test
    fun unknownProjectCodeInALinkIsRefused() {
        host.startToHome()
        host.launch(Intent(Intent.ACTION_VIEW, Uri.parse("acova://open?deepLinkType=project_code&projectCode=UNKNOWN"))
            .setClassName(host.app, AppHost.LINK_ACTIVITY))
        // The link asks for the camera; the user allows it.
        check(host.until { host.allowCamera() })
        check(host.until { ShadowToast.getTextOfLatestToast() != null })
        assertEquals("This project code is not valid.", ShadowToast.getTextOfLatestToast())
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
