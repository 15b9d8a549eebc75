package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.GraphicsMode

/**
 * Projects saved from the 3D screen, from the app's start: its form asks for the name, then the drawer's
 * Projects screen lists them, sends one by e-mail, renames, tags and deletes one in its details and deletes them all.
 */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationSaveTest {
    private val host = AppHost()

    /** The first text field shown in [v]. */
    private fun textField(v: View?) = v?.getFocusables(View.FOCUS_FORWARD)?.filterIsInstance<EditText>()?.firstOrNull()

    /** [product] opened in 3D from home and saved as the project [name], then home again. */
    private fun saveProject(name: String, product: String = "Base unit 60") {
        host.open3d(product)
        // The project button of a project not saved yet.
        host.tap(host.button("PROJECT_CREATE_ROOM"))
        // The project's form, its name first.
        host.waitFor("Create a project")
        textField(host.dialog!!.window!!.decorView)!!.setText(name)
        host.tap("Create a project")
        host.back()
        host.back()
    }

    private fun openProjects() {
        host.openDrawer()
        host.tap("Projects")
    }

    private val projectList get() = host.top!!.findViewById<RecyclerView>(R.id.fragment_project_recycler)

    /** The row of the project [name], once listed, the list scrolled to it. */
    private fun projectRow(name: String): View {
        var row: View? = null
        check(host.until {
            val list = projectList
            row = (0 until list.adapter!!.itemCount).firstNotNullOfOrNull { i ->
                list.scrollToPosition(i)
                host.runHost()
                list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { name in host.texts(it) }
            }
            row != null
        }) { "No row shows $name" }
        return row!!
    }

    @Test
    fun projectSavedIn3dIsListedInTheProjectsScreenAndSentByEmail() {
        host.startToHome()
        saveProject("Kitchen")
        openProjects()
        host.waitFor("Kitchen")
        assertTrue(host.top is ProjectsActivity && "349 €" in host.texts())
        // Its details, then the button of the flavor's mail form.
        host.tap("Kitchen")
        host.tap("Send by email")
        check(host.until { host.outside.any { it.action == Intent.ACTION_SEND_MULTIPLE } })
        val text = host.outside.single { it.action == Intent.ACTION_SEND_MULTIPLE }.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        assertTrue(text, text.contains("Base unit 60") && text.contains("Total : 349 €"))
    }

    @Test
    fun detailsDeleteAsksThenRemovesTheProjectAlone() {
        host.startToHome()
        saveProject("Kitchen")
        saveProject("Pantry")
        openProjects()
        // Delete, the second of the details' buttons, asks first: Cancel keeps the project, Delete removes it.
        for (answer in listOf("Cancel", "Delete")) {
            host.tap(projectRow("Kitchen"))
            host.tap(host.waitFor("Delete").parent as View)
            host.waitFor("Do you really want to delete this project?")
            host.tap(answer)
            host.back()
        }
        host.waitFor("Pantry")
        val rows = host.rows(projectList)
        assertTrue(rows.toString(), rows.size == 1 && "Pantry" in rows.single())
    }

    /** Display in 3D in a project's details closes them: back from the 3D screen shows the projects' list. */
    @Test
    fun detailsDisplayIn3dClosesTheDetails() {
        host.startToHome()
        saveProject("Kitchen")
        openProjects()
        host.tap(projectRow("Kitchen"))
        host.tap(host.waitFor("Display in 3D").parent as View)
        check(host.until(60) { host.top is VisualizationActivityPortrait && AppController.getChooserState().isReady() })
        host.back()
        assertTrue(host.top is ProjectsActivity)
        projectRow("Kitchen")
        assertTrue(host.texts().toString(), host.find("Display in 3D") == null)
    }

    /** The Name field of the project's details, once they show. */
    private fun nameField(): EditText {
        var name: EditText? = null
        check(host.until { name = textField(host.top!!.findViewById(R.id.fragment_project_details_input_container)); name != null })
        return name!!
    }

    @Test
    fun nameTypedInAProjectsDetailsStaysAfterBack() {
        host.startToHome()
        saveProject("Alcove")
        saveProject("Pantry")
        openProjects()
        // Each project renamed in its details, then back: its row and its reopened details read the new name.
        for ((old, new) in listOf("Alcove" to "Galley", "Pantry" to "Larder")) {
            host.tap(projectRow(old))
            nameField().setText(new)
            host.back()
            host.tap(projectRow(new))
            assertEquals(new, nameField().text.toString())
            host.back()
        }
        projectRow("Larder")
        val names = host.rows(projectList).flatten().filter { it in listOf("Alcove", "Pantry", "Galley", "Larder") }
        assertEquals(listOf("Galley", "Larder"), names.sorted())
    }

    /** The texts of the shown details' tags, newest first (the keyword's field and its Add button come before them). */
    private val tags get() = host.top!!.findViewById<ViewGroup>(R.id.fragment_project_details_tags_container).let { c ->
        (1 until c.childCount).map { host.texts(c.getChildAt(it)) } }

    /** [view] of the details, once a finger has scrolled them until it shows whole and the scroll has stopped (the screen drawn frame after frame). */
    private fun scrolledTo(view: View): View {
        val frame = Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888))
        val top = { host.top!!.window.decorView.draw(frame); IntArray(2).also(view::getLocationInWindow)[1] }
        check(host.until { val y = top(); host.runHost(); y == top() &&
            (host.showsWhole(view) || run { host.drag(host.top!!.findViewById(R.id.fragment_project_details_main_container), -200f); false }) })
        return view
    }

    /** [keyword] typed in the details' keyword field, then Add; returns the field. */
    private fun addKeyword(keyword: String) = textField(host.top!!.findViewById(R.id.item_tag_add_input_container))!!.also {
        it.setText(keyword)
        host.tap(scrolledTo(host.top!!.findViewById(R.id.item_tag_add)))
    }

    @Test
    fun keywordsAddedInAProjectsDetailsShowAsTagsAndStay() {
        host.startToHome()
        saveProject("Kitchen")
        openProjects()
        host.tap(projectRow("Kitchen"))
        assertEquals("The name must be filled in.", addKeyword("").error.toString())
        addKeyword("oak")
        addKeyword("pine")
        val both = setOf(listOf("Delete", "oak"), listOf("Delete", "pine"))
        check(host.until { tags.size == 2 && tags.toSet() == both }) { "tags: $tags" }
        // Back, the details again: the tags stay; oak's Delete removes it.
        host.back()
        host.tap(projectRow("Kitchen"))
        check(host.until { tags.size == 2 && tags.toSet() == both }) { "tags after reopening: $tags" }
        host.tap(scrolledTo((host.find("oak")!!.parent as View).findViewById(R.id.item_tag_delete)))
        check(host.until { tags == listOf(listOf("Delete", "pine")) }) { "tags: $tags" }
    }

    @Test
    fun onlySavedProjectsAreListedAndDeleteAllEmptiesTheList() {
        host.startToHome()
        saveProject("Kitchen")
        saveProject("Pantry", "Oven tower")
        openProjects()
        // Kitchen opened in 3D from its row, then left.
        host.tap(projectRow("Kitchen").findViewById<View>(R.id.item_project_visualize))
        check(host.until(60) { host.top is VisualizationActivityPortrait && AppController.getChooserState().isReady() })
        host.back()
        host.back()
        openProjects()
        projectRow("Pantry")
        val rows = host.rows(projectList)
        assertEquals(rows.toString(), 2, rows.size)
        assertTrue(rows.toString(), rows.any { "Kitchen" in it } && rows.any { "Pantry" in it })

        // The bottom bar's delete button comes first, after its spacer.
        host.tap(host.top!!.findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons).getChildAt(1))
        host.waitFor("Delete all projects?")
        host.acceptDialog()
        host.waitFor("No project yet.")
        assertEquals(emptyList<List<String>>(), host.rows(projectList))
    }

    @Test
    fun searchListsOnlyTheProjectsOfTheTypedNameAndBackTheWholeList() {
        host.startToHome()
        val saved = listOf("Alcove", "Pantry", "Bench")
        saved.forEach { saveProject(it) }
        openProjects()
        projectRow("Bench")
        val listed = { host.rows(projectList).map { row -> saved.single { it in row } } }
        // Search, the bottom bar's last button, opens the search panel (over its results, the second time), its name field first.
        val bar = host.top!!.findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons)
        for ((name, found) in listOf("Pan" to listOf("Pantry"), "Attic" to emptyList())) {
            host.tap(bar.getChildAt(bar.childCount - 1))
            host.waitFor("Validate")
            host.top!!.window.decorView.getFocusables(View.FOCUS_FORWARD).filterIsInstance<EditText>().first { it.hint == "Name" }.setText(name)
            host.tap("Validate")
            check(host.until { listed() == found }) { "$name lists ${listed()}" }
        }
        host.waitFor("No project yet.")
        host.back()
        check(host.until { listed() == saved.reversed() }) { "Back lists ${listed()}" }
    }

    @Test
    fun sortAsksTheSortingAndOrdersTheListByNameThenByPrice() {
        host.startToHome()
        saveProject("Alcove", "Base unit 80")
        saveProject("Pantry", "Oven tower")
        saveProject("Bench")
        openProjects()
        projectRow("Alcove")
        val names = listOf("Alcove", "Bench", "Pantry")
        for ((label, order) in listOf("Name (A to Z)" to names, "Price (lowest first)" to listOf("Bench", "Alcove", "Pantry"))) {
            // Sort, the bottom bar's button after Delete, asks the sorting; a label, then Validate.
            host.tap(host.top!!.findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons).getChildAt(2))
            host.waitFor("Date (newest first)")
            host.tap(label)
            host.tap("Validate")
            check(host.until { host.rows(projectList).map { row -> names.first { it in row } } == order }) { host.rows(projectList).toString() }
        }
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
