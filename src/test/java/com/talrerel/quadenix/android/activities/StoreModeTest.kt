package com.talrerel.quadenix.android.activities

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.talrerel.quadenix.android.AppHost
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import network.ReplacementServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone

/** Store mode, switched on in the settings (its own class: the app's singletons keep a sign-in). */
@RunWith(AppHost.NewProcessRunner::class)
@Config(qualifiers = "w360dp-h4000dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreModeTest {
    private val host = AppHost()
    private fun text(id: Int) = host.app.getString(id)

    /** The store-mode row's switch, as the list shows it now. */
    private fun storeModeSwitch() = (host.waitFor(text(R.string.store_mode)).parent as View).findViewById<SwitchCompat>(R.id.item_settings_switch)

    @Test
    fun storeModeSwitchReadsOnAfterItsPasswordAndOffOnceTurnedOff() {
        host.startToHome()
        host.tap(host.open3d().findViewById<View>(R.id.fragment_visualization_settings))
        host.tap(storeModeSwitch())
        host.dialog!!.findViewById<EditText>(R.id.dialog_input_text_edittext).setText("demo-password")
        host.tap(text(R.string.unlock))
        // The screen refreshes half a second after the mode changes.
        host.until(1) { false }
        assertTrue(storeModeSwitch().isChecked)
        host.tap(storeModeSwitch())
        host.until(1) { false }
        assertFalse(storeModeSwitch().isChecked)
    }

    @Test
    fun appLeftInStoreModeComesBackToItsStart() {
        // The store is open (its hours are 9:00 to 21:00): the device's time zone puts now at 14:00.
        val utcHour = ZonedDateTime.now(ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours((14 - utcHour + 36) % 24 - 12)))
        host.startToHome()
        // The drawer lists no settings item: the 3D screen's settings button opens them.
        host.tap(host.open3d().findViewById<View>(R.id.fragment_visualization_settings))
        host.tap(text(R.string.store_mode))
        host.dialog!!.findViewById<EditText>(R.id.dialog_input_text_edittext).setText("demo-password")
        host.tap(text(R.string.unlock))
        assertTrue(host.until { host.dialog == null })
        host.leave(Duration.ofMinutes(2))
        assertTrue(host.until { host.top is SplashScreenActivity })
    }

    companion object {
        @ClassRule @JvmField val server = ReplacementServer.Running()
    }
}
