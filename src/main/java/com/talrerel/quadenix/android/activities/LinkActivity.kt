package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.permission.CameraPermissionHelper
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.util.AppOpeningManager

/**
 * Opens a deep link or a scanned link. While the app shows no screen, the link goes through the
 * start screen, which logs in and downloads the catalog first; otherwise it opens here at once.
 */
class LinkActivity : AppCompatActivity() {

    private val appOpeningManager = AppOpeningManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        internalOpening = intent.getBooleanExtra(INTERNAL_OPENING_KEY, false)
        if (!internalOpening && !TalrerelApplication.isInForeground()) {
            startActivity(
                Intent(this, SplashScreenActivity::class.java)
                    .setData(intent.data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
            )
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        if (isFinishing) return
        // The catalog is already there: only the link is waited for.
        appOpeningManager.start(this, AppOpeningManager.OpeningOrigin.DEEP_LINK)
        appOpeningManager.ready = true
        appOpeningManager.tryOpen()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        val wasHandled = CameraPermissionHelper.handleResult(this, requestCode, grantResults) { granted, _ ->
            if (granted) appOpeningManager.tryOpen() else finish()
        }
        if (!wasHandled) super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStop() {
        super.onStop()
        // The link has opened its screen on top of this one.
        if (!isChangingConfigurations) finish()
    }

    companion object {
        private const val INTERNAL_OPENING_KEY = "LinkInternalOpeningKey"

        /** Whether the link being opened comes from inside the app (a scanned code). */
        private var internalOpening = false

        fun setInternalOpening(internal: Boolean) {
            internalOpening = internal
        }

        /**
         * Prepares [intent], a screen that [activity] starts: a link opened from outside starts a
         * new task, which replaces the screens that were there.
         */
        fun launch(activity: Activity, intent: Intent) {
            if (activity is LinkActivity && !internalOpening) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        }
    }
}
