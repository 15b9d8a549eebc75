package com.talrerel.quadenix.android.activities

import android.view.View
import android.widget.EditText
import com.talrerel.quadenix.android.AppHost
import network.ReplacementServer
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A project saved from the 3D screen, from the app's start: its form asks for its name, then the drawer's Projects screen lists it. */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationSaveTest {
    private val host = AppHost()

    @Test
    fun projectSavedIn3dIsListedInTheProjectsScreen() {
        host.startToHome()
        host.open3d()
        // The project button of a project not saved yet.
        host.tap(host.button("PROJECT_CREATE_ROOM"))
        // The project's form, its name first.
        host.waitFor("Create a project")
        host.dialog!!.window!!.decorView.getFocusables(View.FOCUS_FORWARD).filterIsInstance<EditText>().first().setText("Kitchen")
        host.tap("Create a project")
        host.back()
        host.back()
        host.openDrawer()
        host.tap("Projects")
        host.waitFor("Kitchen")
        assertTrue(host.top is ProjectsActivity && "349 €" in host.texts())
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
