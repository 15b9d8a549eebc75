/*
 * Works out whether ARCore can be used. checkAvailability polls until ARCore gives a settled
 * answer, records support and sends it to analytics, then calls requestInstall. requestInstall
 * turns the install status or a thrown exception into the installed flag. Each settled outcome
 * ends in onInstalled, which stores the result, applies Vuforia flags and asks openingManager to
 * continue opening. The public flags hold progress between these calls, and nothing in this class
 * sets canRequestInstall back to true.
 */
package app.deeplink

import android.util.Log
import analytics2.AnalyticsDelegate
import analytics2.AnalyticsHub
import app.configurator2.AppController
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.talrerel.quadenix.android.util.AppOpeningManager
import app.settings.AppParameters

class ArCoreInstaller(val openingManager: AppOpeningManager) {

  companion object {
    const val DEFAULT_STATE = 0
  }

  /**
   * Passed to ArCoreApk.requestInstall as the user-requested flag; any status other than INSTALLED
   * clears it.
   */
  var canRequestInstall = true
  var availabilityChecked = false
  var supported: Boolean = false
  var installed: Boolean = false
  /**
   * Set on every outcome, so it means the check finished, not that ARCore is present.
   */
  var installCompleted: Boolean = false

  // region Event
  fun onInstalled() {
    if (supported) {
      Log.d("ARCore", "ARCore is ${if (installed) "" else "not "}installed")
    }
    AppParameters.setBooleanParameter(
        openingManager.activity!!, "IS_AR_CORE_AVAILABLE", installed)
    installCompleted = true
    AppController.applyVuforiaFlags()
    openingManager.tryOpen()
  }

  // endregion
  // region Check availability
  fun checkAvailability() {
    val availability = ArCoreApk.getInstance().checkAvailability(openingManager.activity)
    if (availability.isTransient) {

      // Continue to query availability at 200ms intervals.
      Log.d("ARCore", "Availability is not ready yet !")
      openingManager.mainHandler.postDelayed({ checkAvailability() }, 200)
    } else {
      // Settled results that are neither supported nor unsupported, such as UNKNOWN_ERROR or
      // UNKNOWN_TIMED_OUT, are reported as UNKNOWN.
      val supportLevel =
          when {
            availability.isSupported -> AnalyticsDelegate.SupportLevel.SUPPORTED
            availability.isUnsupported -> AnalyticsDelegate.SupportLevel.UNSUPPORTED
            else -> AnalyticsDelegate.SupportLevel.UNKNOWN
          }
      AnalyticsHub.generalAnalytics.sendSupportLevel(supportLevel)
      // Unknown counts as unsupported here, so requestInstall finishes at once with installed
      // false.
      supported = availability.isSupported
      availabilityChecked = true
      Log.d(
          "ARCore",
          "This device is ${if (supported) "" else "not "}compatible with ARCore",
      )
      requestInstall()
    }
  }

  // endregion
  // region Install AR core
  fun requestInstall() {
    if (supported) {
      Log.d("ARCore", "Start checking ARCore installation state")

      try {
        // Request install AR Core
        when (ArCoreApk.getInstance().requestInstall(openingManager.activity, canRequestInstall)) {
          ArCoreApk.InstallStatus.INSTALLED -> {
            installed = true
            onInstalled()
          }
          // The install flow was started, so later calls pass false and do not prompt again.
          // onInstalled is not called, so requestInstall must run again to finish.
          ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
            canRequestInstall = false
          }
          else -> canRequestInstall = false
        }
      } catch (e: UnavailableUserDeclinedInstallationException) {
        installed = false
        onInstalled()
      } catch (e: UnavailableDeviceNotCompatibleException) {
        installed = false
        onInstalled()
      }
    } else {
      installed = false
      onInstalled()
    }
  }

  // endregion
}
