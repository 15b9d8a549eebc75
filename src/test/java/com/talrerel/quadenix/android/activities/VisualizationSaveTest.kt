package com.talrerel.quadenix.android.activities

import android.content.Intent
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
 * Projects screen lists them, sends one by e-mail, deletes one from its details and deletes them all.
 */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationSaveTest {
    private val host = AppHost()

    /** [product] opened in 3D from home and saved as the project [name], then home again. */
    private fun saveProject(name: String, product: String = "Base unit 60") {
        host.open3d(product)
        // The project button of a project not saved yet.
        host.tap(host.button("PROJECT_CREATE_ROOM"))
        // The project's form, its name first.
        host.waitFor("Create a project")
        host.dialog!!.window!!.decorView.getFocusables(View.FOCUS_FORWARD).filterIsInstance<EditText>().first().setText(name)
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
