/*
 * Posts the app's one notification on a low-importance channel. The channel is created before each
 * post on Android O and later, and creating it again is harmless. Every call uses id 1001, so a
 * later post replaces the notification already shown.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat

object NotifyChannel {
    const val CHANNEL_ID = "charge_bao_main"

    fun create(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "常驻通知", NotificationManager.IMPORTANCE_LOW))
        }
    }
}

object NotifyHelper {
    private const val NOTIFY_ID = 1001

    // Posts the notification after delay ms; ongoing keeps it in the bar.
    fun show(context: Context, delay: Long, notification: Notification, ongoing: Boolean) {
        // The post may run after the delay, so it holds the application context, which outlives
        // the caller; if that is null, the given context is used instead.
        val appContext = context.applicationContext ?: context
        NotifyChannel.create(appContext)
        if (ongoing) {
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
        }
        // A main-looper handler runs the post, so the notification goes out on the main thread
        // even when show is called from another thread.
        Handler(Looper.getMainLooper()).postDelayed({
            NotificationManagerCompat.from(appContext).notify(NOTIFY_ID, notification)
        }, delay)
    }
}
