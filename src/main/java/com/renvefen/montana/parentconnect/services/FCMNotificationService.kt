/*
 * Turns incoming Firebase messages into system notifications and stores refreshed push tokens
 * through LoginUserPrefManager. For a message carrying a notification payload, onMessageReceived
 * passes the title and body to showNotification. showNotification registers the channel, then
 * builds a big-text notification whose tap opens SplashActivity, and posts it under a random id.
 */
package com.renvefen.montana.parentconnect.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.sharedprefs.LoginUserPrefManager

class FCMNotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // Messages without a notification payload, such as data-only messages, are dropped and
        // show nothing.
        val notification = remoteMessage?.notification
        notification?.let {
            val title = it.title ?: ""
            val body = it.body ?: ""
            showNotification(title, body)
        }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // The token parameter is nullable, so a null value can reach saveFCMToken.
        LoginUserPrefManager.saveFCMToken(applicationContext, token)
    }

    private fun showNotification(textTitle: String, textContent: String) {
        // The channel is registered again before every notification. Re-creating an existing
        // channel id does not reset the importance the system already holds for it.
        createNotificationChannel()
        val builder = NotificationCompat.Builder(
            this, getString(R.string.default_notification_channel_id)
        )
            .setSmallIcon(R.drawable.logo512x)
            .setLargeIcon(
                BitmapFactory.decodeResource(resources, R.drawable.logo512x)
            )
            .setContentTitle(textTitle)
            .setContentText(textContent)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(textContent)
            )
            .setContentIntent(getDefaultPendingIntent())
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
        with(NotificationManagerCompat.from(this)) {
            // The id is drawn from 0 to 1000 inclusive, so notifications usually stack separately.
            // If two draws match, the later notification replaces the earlier one.
            notify((0..1000).random(), builder.build())
        }
    }

    private fun getDefaultPendingIntent(): PendingIntent {
        val intent = Intent(this, SplashActivity::class.java).apply {
            // Tapping the notification clears the app's current task and restarts it from the
            // splash screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 is shared by every notification, so they all resolve to the same
        // PendingIntent.
        return PendingIntent.getActivity(this, 0, intent, 0)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.default_notification_channel_Name)
            // On API 26+ the channel's importance decides how alerts behave; the builder's
            // PRIORITY_DEFAULT applies only on older versions.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel_id),
                name,
                importance
            ).apply {
                enableLights(true)
                lightColor = Color.BLUE
                setShowBadge(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
