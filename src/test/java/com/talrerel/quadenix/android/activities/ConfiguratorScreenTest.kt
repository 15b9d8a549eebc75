package com.talrerel.quadenix.android.activities

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cacheservice.CacheServiceConnection
import app.caldaro.ProjectEditState
import app.configurator2.AppController
import app.configurator3.ConfiguratorController
import app.data.row.DataLayerRegistry
import app.settings.AppParameters
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.services.CacheService
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import network.ReplacementServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * The 3D configurator opened from the catalog as the user does it: the catalog downloaded from the
 * replacement server, a product's visualize button in its category's grid, the camera permission,
 * then the configurator screen that the app starts for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ConfiguratorScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main thread until [done] holds. */
    private fun idleUntil(seconds: Long = 30, done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
        while (!done() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The catalog download as the splash screen runs it (files included: the products' models). */
    private fun download() {
        ShadowStatFs.registerStats(Model.files().directoryFor(DirectoryType.SERVER_DATA), 100_000, 100_000, 100_000)
        AppParameters.preferences.edit().putString("LOGIN", "demo@quadenix.test").putString("PASSWORD", "demo-password").apply()
        val service = Robolectric.buildService(CacheService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CacheService::class.java), service.get().onBind(Intent()))
        var finished = false
        var failure: Throwable? = null
        val connection = CacheServiceConnection()
        connection.listener = object : CacheServiceConnection.Listener {
            override fun onServiceConnected() = Unit
            override fun onDownloadStarted() = Unit
            override fun onError(e: Throwable?, tryAnyway: Boolean) { failure = failure ?: e ?: IllegalStateException("download error") }
            override fun onStepStarted(title: String?, text: String?, stepIndex: Int) = Unit
            override fun onDownloadFinished() { finished = true }
            override fun onProgress(title: String?, text: String?, progressValue: Int) = Unit
            override fun onDownloadStopped() = Unit
        }
        app.bindService(Intent(app, CacheService::class.java), connection.serviceConnection, Context.BIND_AUTO_CREATE)
        shadowOf(Looper.getMainLooper()).idle()
        connection.service!!.startDownload(SplashScreenActivity.defaultDownloadMode().name)
        idleUntil(120) { finished || failure != null }
        failure?.let { throw AssertionError("The download failed", it) }
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v.isShown) {
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        }
        return out
    }

    @Test
    fun visualizeButtonOfAProductOpensItInTheConfigurator() {
        download()
        val category = DataLayerRegistry.categoryData.findCategoryById(2L)!!
        val item = CatalogItem.createForCategory(app, category = category, mode = CatalogItem.Mode.CLASSIC)
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.newIntent(app, item)).setup().get()
        // The grid of the category's products (loaded off the main thread), then the first product's visualize button.
        var button: View? = null
        idleUntil {
            button = catalog.findViewById<RecyclerView>(R.id.fragment_furniture_recycler)?.findViewById(R.id.item_furniture_visualize)
            button?.hasOnClickListeners() == true
        }
        val cell = generateSequence(button!!.parent as View?) { it.parent as? View }.first { it.parent is RecyclerView }
        assertTrue(texts(cell).toString(), texts(cell).contains("Base unit 60"))
        button!!.performClick()
        // The configurator asks for the camera (its AR mode) before it opens; the user allows it.
        idleUntil { shadowOf(catalog).lastRequestedPermission != null }
        val request = shadowOf(catalog).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        catalog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        var intent: Intent? = null
        idleUntil { intent = shadowOf(catalog).nextStartedActivity; intent != null }
        assertEquals(VisualizationActivityPortrait::class.java.name, intent!!.component!!.className)

        // The product's configuration (its structure's 3D model checked) waits for the configurator to start.
        val configurator = AppController.getChooserState() as ConfiguratorController
        val opening = configurator.mShouldProcessOpeningMode!!.second!!
        assertEquals(ProjectEditState.ProjectOperation.CLEAN_LOAD_CONFIG, opening.operation)
        val configuration = opening.project.allConfigurations().single()
        assertEquals("FUR-001", configuration.furniture().reference())
        assertTrue(configuration.structure().models().any { it.fileType() == "model" })

        // The screen starts the configurator, which takes the opening over.
        val screen = Robolectric.buildActivity(VisualizationActivityPortrait::class.java, intent).setup().get()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag") as VisualizationMainFragment?)
        assertTrue(configurator.isStarted)
        assertNull(configurator.mShouldProcessOpeningMode)
    }

    companion object {
        private lateinit var server: Process

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ReplacementServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            ReplacementServer.stop(server)
        }
    }
}
