/*
 * Robolectric tests that each run in a separate process under AppHost.NewProcessRunner and drive
 * the app from its launcher screen through AppHost. Every step waits with host.until, which takes
 * a Boolean condition and returns a Boolean that the test asserts. A ReplacementServer started by
 * the class rule serves sign-in and portal requests. The update test puts a FakeAppUpdateManager
 * into StoreUpdateListener.managerFactory before the app starts, so the app's update check uses
 * the fake store.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.tasks.StoreUpdateListener
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import network.BackendUrl
import network.ReplacementServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start screen's sign-in errors and forgotten-password link, and the in-app update, from the
 * launcher screen (each test in a process of its own).
 */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenTest {
    private val host = AppHost()
    /**
     * Looks up string resources through host.app, so expected texts match the resources the app
     * shows.
     */
    private fun text(id: Int) = host.app.getString(id)

    @Test
    fun failedSignInsSayWhy() {
        host.start()
        assertTrue(host.until { host.signIn("demo@quadenix.test", "not-the-password") })
        // The refusal, then the hint on the line below it.
        assertTrue(host.until { host.acceptDialog(); host.texts().any { it.startsWith("Login refused for demo@quadenix.test\n") } })
        // Goes offline only after the wrong-password attempt, so the second sign-in, which has the
        // right password, fails because of the network.
        host.setOnline(false)
        assertTrue(host.until { host.signIn("demo@quadenix.test", "demo-password") })
        // acceptDialog runs on every poll, so a dialog in front of the message is dismissed before
        // the texts are read.
        assertTrue(host.until { host.acceptDialog(); text(R.string.sentence_no_network) in host.texts() })
    }

    @Test
    fun forgottenPasswordLinkOpensThePortalsPasswordPage() {
        host.start()
        // The tutorial lies over the screen until its NEXT hides it.
        val skip = host.top!!.findViewById<View>(R.id.splashscreen_tutorial_skip)
        assertTrue(host.until { skip.isShown })
        host.tap(skip)
        assertTrue(host.until { !skip.isShown })
        host.touch(host.waitFor(text(R.string.forgot_password)))
        // single() fails unless exactly one intent left the app.
        val page = host.outside.single()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://portal.example/users/password/new", page.dataString)
        // The assertion requires BackendUrl.of to map the portal link under the replacement
        // server's origin, with the host name portal.example as the first path segment.
        assertTrue(BackendUrl.of(page.dataString!!).startsWith(BackendUrl.origin!! + "/portal.example/"))
    }

    @Test
    fun tutorialShowsItsImageTakesTheTouchesAndNextHidesIt() {
        host.start()
        val screen = host.top as SplashScreenActivity
        val image = screen.findViewById<ImageView>(R.id.splashscreen_tutorial_image)
        // Also waits for WAITING_CREDENTIALS, so the touches below land once the screen is ready
        // to sign in.
        assertTrue(host.until { image.isShown && image.drawable != null &&
            screen.downloadController.state == SplashScreenActivity.DownloadState.WAITING_CREDENTIALS })
        // A finger at the sign-in button's place, under the tutorial, touches the tutorial only: no terms of use show.
        val login = screen.findViewById<View>(R.id.login_button)
        host.touch(login)
        // The condition is never true, so this only lets the app run for the given limit, giving a
        // wrongly opened dialog time to appear.
        host.until(2) { false }
        assertNull(host.dialog)
        host.tap(screen.findViewById(R.id.splashscreen_tutorial_skip))
        assertTrue(host.until { !image.isShown })
        host.tap(login)
        assertTrue(host.until { host.dialog != null })
    }

    @Test
    fun offeredUpdateEndsInTheOfferToInstallIt() {
        // The update is offered before the app starts, so the first check at startup finds it.
        val store = FakeAppUpdateManager(host.app).apply { setUpdateAvailable(2) }
        StoreUpdateListener.managerFactory = { store }
        host.startToHome()
        assertTrue(host.until { store.isConfirmationDialogVisible })
        // These three calls advance the fake store in order: the user accepts, the download
        // starts, then it completes.
        store.userAcceptsUpdate()
        store.downloadStarts()
        store.downloadCompletes()
        host.waitFor(text(R.string.update_available))
        host.tap(text(R.string.update_app))
        // FakeAppUpdateManager shows its install splash once the app calls completeUpdate.
        assertTrue(store.isInstallSplashScreenVisible)
    }

    companion object {
        /**
         * The server starts once before the class's tests and stops after them; JvmField makes it
         * the static field that ClassRule requires.
         */
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
