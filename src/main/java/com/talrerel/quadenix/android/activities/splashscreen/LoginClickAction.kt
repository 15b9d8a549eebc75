/*
 * Handles a login press on a SplashScreenViewHolder. It drops focus from both credential fields,
 * hides the keyboard, stores a full-download flag and then branches on the download controller's
 * state. Credential states may lead to a credentials check, while DOWNLOADING and
 * STORED_CREDENTIALS start the download; any other state becomes a silent error report.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View

import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState.*
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder
import diagnostics2.ErrorReport
import app.settings.AppParameters
import app.deeplink.ViewStyleHelper
import app.deeplink.showTermsOfUseDialog

internal class LoginClickAction(
  private val rootView: View,
  private val activity: SplashScreenActivity
) : (SplashScreenViewHolder) -> Unit {
  override fun invoke(holder: SplashScreenViewHolder) {
    holder.passwordField.clearFocus()
    holder.loginField.clearFocus()
    ViewStyleHelper.hideKeyboard(rootView)
    // The flag is stored before the state check, so it is set even when the click ends in the
    // error branch.
    AppParameters.setBooleanParameter(activity, "FULL_DOWNLOAD", true)
    val controller = activity.downloadController
    when(controller.state) {
      DEFAULT_CREDENTIALS,
      WAITING_CREDENTIALS -> {
        // Nothing happens while the activity is not started. Crash reporting and the credentials
        // check run only when showTermsOfUseDialog returns false.
        if (activity.started) {
          if (!showTermsOfUseDialog(activity,
                  activity.supportFragmentManager, controller.termsListener, true)
          ) {
            AppParameters.setBooleanParameter(activity.applicationContext, "CRASH_REPORTING_STATE", true)
            TalrerelApplication
                .initCrashReporting(activity.applicationContext)
            controller.checkCredentials(true)
          }
        }
      }
      // IDLE, FINISHED, PAUSED and both confirmation states fall to the else branch, whose report
      // state is passed to activity.handle.
      DOWNLOADING,
      STORED_CREDENTIALS -> controller.startDownload(true)
      else ->
        activity.handle(
            ErrorReport.silentReport(
                IllegalStateException(
                    "Login button clicked in state : " + controller.state!!.name
                )
            )
                .state
        )
    }
  }
}
