/*
 * Keeps one ongoing progress notification for a service's download and moves the service in and
 * out of the foreground. Creating the notifier registers a low-importance channel on Android O and
 * later and clears any notification the app still shows. The first updateProgress call finds no
 * builder and starts the foreground notification; each call then rewrites title, text and progress
 * and reposts under the same id. stopDownload leaves the foreground and drops the builder, so the
 * next update starts over. The builder is guarded by synchronized blocks on this instance, but
 * isForeground is not.
 */
package app.cacheservice

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.deeplink.getFlavorString
import com.talrerel.quadenix.android.acova.R
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity

class DownloadNotifier(context: Context) {
    var isForeground = false
    private var notificationBuilder: NotificationCompat.Builder? = null
    val builder: NotificationCompat.Builder? get() = notificationBuilder

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, context.getFlavorString(R.string.download_status), importance)
            getNotificationManager(context).createNotificationChannel(notificationChannel)
        }
        // cancelAll removes every notification this app has posted, not only the download one.
        getNotificationManager(context).cancelAll()
    }

    fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    fun startForeground(service: Service, title: String) {
        var pendingIntentFlags = 0
        // FLAG_IMMUTABLE only exists from API 23, so below that the flags stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = pendingIntentFlags or PendingIntent.FLAG_IMMUTABLE
        }
        val notificationIntent = Intent(service, SplashScreenActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(service,
                0,
                notificationIntent,
                pendingIntentFlags)
        // The lock is reentrant, so updateProgress can call this while already holding it.
        synchronized(this) {
            notificationBuilder = NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_stat_launcher)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setProgress(100 * 10, 0, false)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)

            // Posts under NOTIFICATION_ID, the same id that updateProgress replaces and
            // stopForegroundService cancels.
            service.startForeground(NOTIFICATION_ID, notificationBuilder!!.build())
        }
    }

    fun stopForegroundService(service: Service, displayNotification: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // True removes the notification with the foreground state; false detaches it, so it
            // stays visible but is no longer tied to the service.
            service.stopForeground(if (displayNotification) Service.STOP_FOREGROUND_REMOVE else Service.STOP_FOREGROUND_DETACH)
        } else {
            service.stopForeground(displayNotification)
        }
        if (displayNotification) {
            // With true, the notification is also cancelled explicitly by id.
            getNotificationManager(service).cancel(NOTIFICATION_ID)
        }
    }

    fun updateProgress(service: Service, title: String, label: String?, progress: Int) {
        // Set outside the lock; it tells stopDownload to remove the notification when leaving the
        // foreground.
        isForeground = true
        synchronized(this) {
            // A null builder means nothing has been started since construction or since the last
            // stopDownload.
            if (notificationBuilder == null) {
                // We were not downloading, we start the foreground service
                startForeground(service, title)
            }
            notificationBuilder!!
                    .setContentTitle(title)
                    .setProgress(100 * 10, progress, false)
                    .setContentText(label)
                    .setAutoCancel(false)
                    .setOngoing(true)
            val notificationManager = getNotificationManager(service)
            // Notifying with the same id replaces the existing notification rather than adding a
            // second one.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder!!.build())
        }
    }

    fun stopDownload(service: Service, hideNotification: Boolean) {
        // The flag passed on is isForeground, not hideNotification. For example, isForeground
        // false and hideNotification true call stopForeground with detach and cancel nothing.
        if (isForeground || hideNotification) {
            stopForegroundService(service, isForeground)
        }
        isForeground = false
        synchronized(this) {
            // Clearing the builder makes the next updateProgress call startForeground again.
            notificationBuilder = null
        }
    }

    companion object {
        /**
         * Used both to create the channel and to build the notification, so both must name the
         * same channel.
         */
        private val NOTIFICATION_CHANNEL_ID = "talrerel_download_channel"
        private val NOTIFICATION_ID = 1
    }
}
