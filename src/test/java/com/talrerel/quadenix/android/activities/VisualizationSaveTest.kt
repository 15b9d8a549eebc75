package com.talrerel.quadenix.android.activities

import android.view.View
import android.view.ViewGroup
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

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    @Test
    fun projectSavedIn3dIsListedInTheProjectsScreen() {
        host.startToHome()
        val screen = host.open3d()
        // The project button of a project not saved yet (the 3D screen's buttons carry their key's name).
        host.tap(views(screen.window.decorView).first { it.contentDescription == "PROJECT_CREATE_ROOM" && it.isShown })
        // The project's form, its name first.
        host.waitFor("Create a project")
        views(host.dialog!!.window!!.decorView).filterIsInstance<EditText>().first().setText("Kitchen")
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
