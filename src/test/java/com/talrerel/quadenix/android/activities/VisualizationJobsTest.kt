package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.configurator2.AppController
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import network.ReplacementServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisualizationJobsTest {
    private val host = AppHost()

    private fun open3d(): Activity {
        host.startToHome()
        host.tap("Meubles bas")
        val cell = generateSequence(host.waitFor("Base unit 60")) { it.parent as? View }.first { it.parent is RecyclerView }
        val catalog = host.top!!
        host.tap(cell.findViewById<View>(R.id.item_furniture_visualize))
        assertTrue(host.until { shadowOf(catalog).lastRequestedPermission != null })
        val request = shadowOf(catalog).lastRequestedPermission
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        catalog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val configurator = AppController.getChooserState()
        assertTrue(host.until(60) { host.top is VisualizationActivityPortrait && configurator.isReady() })
        host.until(3) { false }
        return host.top!!
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text
        println("DUMP " + "  ".repeat(depth) + v.javaClass.simpleName + " id=" + id + " desc=" + v.contentDescription + " shown=" + v.isShown + " click=" + v.hasOnClickListeners() + " " + v.width + "x" + v.height + (if (text != null) " text='$text'" else ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun button(screen: Activity, key: String): View {
        fun find(v: View): View? = if (v.contentDescription == key) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(screen.window.decorView)!!
    }

    private fun swipe(view: View) {
        val t = android.os.SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y0 = view.height - 5f
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y0, 0))
        for (i in 1..10) view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y0 - i * 14f, 0))
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y0 - 140f, 0))
        host.runHost()
    }

    private fun explore(name: String, vararg keys: String) {
        val errors = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors.add(e) }
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors.add(e) }
        val screen = host.top?.takeIf { it is VisualizationActivityPortrait } ?: open3d()
        println("TEXTS0 " + host.texts())
        for (key in keys) {
            try {
                if (key.startsWith("id:")) host.tap(screen.findViewById<View>(host.app.resources.getIdentifier(key.substring(3), "id", host.app.packageName)))
                else if (key.startsWith("text:")) host.tap(key.substring(5))
                else if (key.startsWith("swipe:")) swipe(screen.findViewById<View>(host.app.resources.getIdentifier(key.substring(6), "id", host.app.packageName)))
                else if (key.startsWith("type:")) (host.top!!.currentFocus as? android.widget.EditText ?: host.dialog?.currentFocus as? android.widget.EditText)?.setText(key.substring(5)).also { println("TYPED into " + it) }
                else host.tap(button(screen, key))
                host.until(6) { false }
            } catch (e: Throwable) { e.printStackTrace(System.out) }
            println("TEXTS $name $key top=${host.top?.javaClass?.simpleName}@${System.identityHashCode(host.top)} was ${System.identityHashCode(screen)} ${host.texts()}")
            (host.top as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments?.forEach { f -> println("FRAG $f ${f.childFragmentManager.fragments}") }
            AppController.getChooserState().projectController.projectState.let { st -> println("STATE configs=" + st.project.basicConfigurations().map { c -> c.furniture().reference() + ":" + c.themeInstance().theme()?.reference() + ":" + c.price() } + " price=" + st.project.price(null)) }
            println("TOOLBOX " + AppController.getChooserState().presenter.let { it.javaClass.getDeclaredField("currentToolbox").apply { isAccessible = true }.get(it) })
            println("OUTSIDE ${host.outside}")
        }
        host.savePicture(host.top!!, "/tmp/explore/$name.png")
        dump(host.top!!.window.decorView)
        host.dialog?.let { println("DIALOG"); dump(it.window!!.decorView) }
        println("ERRORS $name $errors")
        errors.forEach { it.printStackTrace(System.out) }
    }

    @Test fun shades() = explore("shades", "CONFIGURE_SHADES", "text:Anthracite")

    companion object {
        private lateinit var server: Process
        @BeforeClass @JvmStatic fun startServer() { server = ReplacementServer.start() }
        @AfterClass @JvmStatic fun stopServer() = ReplacementServer.stop(server)
    }
}
