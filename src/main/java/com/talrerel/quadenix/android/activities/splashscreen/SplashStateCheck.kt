/*
 * Callback run with the splash screen's view holder that brings the screen's download controller
 * in line with the cache service's state. If the root view has no width yet, it registers a fresh
 * instance to run after layout. A pending logout extra is consumed first and ends the pass in an
 * idle state. Otherwise it asks the bound service for readiness, sync status, resumability,
 * progress and status text, and copies each answer into the controller. Each failed remote call is
 * reported and replaced with a neutral default. Leaving the downloading state is handled
 * separately and returns early, while the other states end in a view update.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.os.RemoteException
import app.database.StorageHolder
import app.dbcache.CacheDatabase
import app.deeplink.AnimationMode
import app.deeplink.ViewStyleHelper
import app.deeplink.getHolderString
import app.util.Pair2
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadController
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashScreenViewHolder
import diagnostics2.ErrorReport

internal class SplashStateCheck(
  private val activity: SplashScreenActivity,
  private val state: DownloadController
) : (SplashScreenViewHolder) -> Unit {
  override fun invoke(viewHolder: SplashScreenViewHolder) {
    // A width of zero or less means the root is not laid out yet. The check is then retried
    // through whenLaidOut with a new instance sharing the same activity and controller, and
    // nothing else runs in this pass.
    if (viewHolder.root.width <= 0) {
      with(ViewStyleHelper) {
        viewHolder.root.whenLaidOut {
          activity.viewHolderBinder
            .withView(SplashStateCheck(activity, state))
        }
      }
    } else {
      if (activity.intent.hasExtra(activity.packageName + "LOGOUT_MODE")) {
        // Removing the extra before acting keeps a later check on the same intent from seeing the
        // logout request again.
        activity.intent.removeExtra(activity.packageName + "LOGOUT_MODE")
        activity.openLogoutDialog()
        val connection = activity.downloadHelper
        connection.setServiceFlag(
          SplashErrorHandler(activity),
          true
        )
        state.state = DownloadState.IDLE
        state.updateViews(AnimationMode.INSTANT)
        return
      }
      val connection = activity.downloadHelper
      val service = connection.service
      // Every service query requires both a non-null service and a bound connection. When the
      // connection is unbound, the query yields the same default as a failed call.
      val isReady = if (service != null && connection.isBound)
        try {
          service.isReady
        } catch (e: RemoteException) {
          val reportState = ErrorReport.ErrorResult
            .fromException(e)
            .state
          activity.handle(reportState)
          false
        }
      else false
      if (isReady) {
        // The cache service is ready
        activity.openLogoutDialog()
      } else {
        activity.dismissLogoutDialog()
        // If cache service is not ready, we look at download status to update the UI
        val isDownloading: Boolean =
          if (service != null && connection.isBound) {
            try {
              service.isSynchronizing
            } catch (e: RemoteException) {
              val reportState =
                ErrorReport.ErrorResult
                  .fromException(e)
                  .state
              activity.handle(reportState)
              false
            }
          } else {
            false
          }
        if (isDownloading) {
          state.state = DownloadState.DOWNLOADING
        } else if (state.state ===
          DownloadState.DOWNLOADING
        ) {
          // The service was downloading and now is not, this means a download finished or stopped
          val cache =
            StorageHolder.cache
          val downloadMode = state.downloadMode
            .downloadMode
          val status =
            cache.getCacheStatus(downloadMode, false)
          // The result is compared with == true, so a null result goes to checkState just like
          // false.
          val cacheCreationFlowComplete =
            state.needsDownload(status, false)
          if (cacheCreationFlowComplete == true) {
            val result = connection.requestDownload(
              state.downloadMode, activity
            )
            // If the request is accepted, the message is made non-persistent, and a retry hint is
            // set only when no error message exists yet. If it is refused, the user is logged out
            // and an error carrying the same hint is raised.
            if (result == true) {
              state.messageIsPersistent = false
              if (state.errorMessage == null) {
                state.setMessage(
                  viewHolder.getHolderString(R.string.check_connection_and_retry
                  ),
                  true
                )
              }
              state.updateViews(AnimationMode.INSTANT)
            } else {
              activity.logout(false)
              val reportState =
                ErrorReport.ErrorResult
                  .create(
                    IllegalStateException(
                      "Service is ready, needs download but cannot resume"
                    )
                  )
                  .state
              reportState.message = viewHolder.getHolderString(R.string.check_connection_and_retry
              )
              activity.handleError(reportState)
            }
          } else {
            state.checkState(false)
          }
          // Returning here skips the progress and status refresh below, so the controller keeps
          // its earlier values for this pass.
          return
        }
        var canResume = if (service != null && connection.isBound)
          try {
            service.canDownload(state.downloadMode.name)
          } catch (e: RemoteException) {
            val reportState =
              ErrorReport.ErrorResult
                .fromException(e)
                .state
            activity.handle(reportState)
            false
          }
        else false
        state.canResume = canResume
        val downloadSize = if (service != null && connection.isBound)
          try {
            service.progress
          } catch (e: RemoteException) {
            val reportState =
              ErrorReport.ErrorResult
                .fromException(e)
                .state
            activity.handle(reportState)
            0
          }
        else 0
        state.progressMax = downloadSize
        val lastDownloadQuantity = if (service != null && connection.isBound)
          try {
            Pair2(
              service.progressValue, connection.service!!
                .progressText
            )
          } catch (e: RemoteException) {
            val reportState =
              ErrorReport.ErrorResult
                .fromException(e)
                .state
            activity.handle(reportState)
            Pair2(0, "")
          }
        else Pair2(0, "")
        state.progress = lastDownloadQuantity.first
        state.detailText = lastDownloadQuantity.second
        // titleText becomes null whenever the service is unbound, rather than keeping its earlier
        // value.
        var errorText: String? = null
        if (service != null && connection.isBound) {
          errorText =
            try {
              service.statusText
            } catch (e: RemoteException) {
              val reportState =
                ErrorReport.ErrorResult
                  .fromException(e)
                  .state
              activity.handle(reportState)
              null
            }
        }
        state.titleText = errorText
        // In the idle state the state check runs again after 600 ms, and in the finished state the
        // stop-services action runs after the same delay. Both states still update the views at
        // once.
        when (state.state) {
          DownloadState.IDLE -> {
            activity.handler.postDelayed(
              {
                state.checkState(false)
              },
              600L
            )
            state.updateViews(AnimationMode.INSTANT)
          }
          DownloadState.DOWNLOADING, DownloadState.PAUSED ->
            state.updateViews(AnimationMode.INSTANT)
          DownloadState.FINISHED -> {
            val handler = activity.handler
            val action = state.stopServicesAction
            handler
              .postDelayed({ action() }, 600L)
            state.updateViews(AnimationMode.INSTANT)
          }
          else -> state.updateViews(AnimationMode.INSTANT)
        }
      }
    }
  }
}
