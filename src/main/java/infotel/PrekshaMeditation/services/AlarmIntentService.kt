/*
 * Runs the alarm check. If an alarm is stored and the preference store says one is due, it posts a
 * high-priority notification with a bundled alarm sound and records it. It then always
 * reschedules, so every AlarmReceiver firing arms the next one. The logic sits in the companion so
 * AlarmJobIntentService can share it.
 */
package infotel.PrekshaMeditation.services

import android.app.AlarmManager
import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bralera.attolib.AndroidUtils

import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.recievers.AlarmReceiver
import infotel.PrekshaMeditation.sharedprefs.AlarmPrefManager

class AlarmIntentService : IntentService("ALARM_INTENT") {
	override fun onHandleIntent(intent: Intent?) {
		checkAlarm(applicationContext)
	}

	companion object {
		/**
		 * updateNotify runs only after a notification is shown. setAlarm runs even with no stored
		 * alarm, so any pending broadcast is still cancelled.
		 */
		fun checkAlarm(applicationContext: Context) {
			Log.d("AlarmIntentService", "checkAlarm")
			AlarmPrefManager.getAlarm(applicationContext)?.let {
				if (AlarmPrefManager.shouldNotify(applicationContext)) {
					showNotification(applicationContext)
					AlarmPrefManager.updateNotify(applicationContext)
				}
			}
			setAlarm(applicationContext)
		}

		/**
		 * The channel is created first because on Android 8.0 and later a post to a missing
		 * channel is not shown.
		 */
		private fun showNotification(
			applicationContext: Context,
			textTitle: String = "Arham",
			textContent: String = applicationContext.getString(R.string.app_name)
		) {
			createNotificationChannel(applicationContext)
			val mBuilder =
				NotificationCompat.Builder(
					applicationContext,
					applicationContext.getString(R.string.default_alarm_channel_id)
				)
					.setSmallIcon(R.drawable.logo)
					.setLargeIcon(
						AndroidUtils.getBitmap(
							applicationContext,
							R.drawable.logo512x
						)
					)
					.setContentTitle(textTitle)
					.setContentText(textContent)
					.setStyle(NotificationCompat.BigTextStyle().bigText(textContent))
					.setColor(
						AndroidUtils.getColorValue(
							applicationContext,
							R.color.colorPrimary
						)
					)
					.setContentIntent(getDefaultPendingIntent(applicationContext))
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setSound(getSoundUri(applicationContext), AudioManager.STREAM_ALARM)
					.setAutoCancel(true)
			// The fixed id 1111 makes each new post replace the earlier alarm notification instead
			// of stacking.
			with(NotificationManagerCompat.from(applicationContext)) {
				// notificationId is a unique int for each notification that you must define
				notify(1111, mBuilder.build())
			}
		}

		private fun getDefaultPendingIntent(applicationContext: Context): PendingIntent? {

			val intent = Intent(applicationContext, SplashActivity::class.java)
			intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
			// A tap opens SplashActivity in a fresh task and clears any existing one; with flags
			// 0, a matching PendingIntent that already exists is reused.
			return PendingIntent.getActivity(applicationContext, 1111, intent, 0)
		}

		/**
		 * Builds an android.resource URI that names the raw alarm sound by its numeric resource id
		 * under this package.
		 */
		private fun getSoundUri(applicationContext: Context): Uri {
			return Uri.Builder()
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(applicationContext.packageName)
				.path(R.raw.arham_alarm.toString())
				.build()
		}

		private fun createNotificationChannel(applicationContext: Context) {
			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val importance = NotificationManager.IMPORTANCE_HIGH
				val soundUri = getSoundUri(applicationContext)
				Log.d("AlarmIntentService", soundUri.toString())
				val channel =
					NotificationChannel(
						applicationContext.getString(R.string.default_alarm_channel_id),
						applicationContext.getString(R.string.default_alarm_channel_Name),
						importance
					).apply {
						enableLights(true)
						lightColor = Color.RED
						setShowBadge(true)
						// On Android 8.0 and later the channel's sound replaces the builder's, and
						// a channel keeps its settings once created, so repeat calls change
						// nothing.
						setSound(
							soundUri,
							AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
								.setUsage(AudioAttributes.USAGE_ALARM)
								.setLegacyStreamType(AudioManager.STREAM_ALARM)
								.build()
						)
						lockscreenVisibility = Notification.VISIBILITY_PUBLIC
					}
				// Register the channel with the system
				val notificationManager: NotificationManager =
					applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
				notificationManager.createNotificationChannel(channel)
			}
		}

		fun startService(context: Context) {
			context.startService(Intent(context, AlarmIntentService::class.java))
		}

		private fun setAlarm(context: Context) {
			val alarmMgr: AlarmManager by lazy {
				context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
			}
			val alarmIntent: PendingIntent = Intent(
				context,
				AlarmReceiver::class.java
			).let {
				// Request code 123 and the same receiver intent yield an equal PendingIntent each
				// time, which lets cancel find the earlier alarm.
				PendingIntent.getBroadcast(
					context,
					123,
					it,
					0
				)
			}
			alarmMgr.cancel(alarmIntent)
			AlarmPrefManager.getAlarmTime(context)?.let {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The stored time is wall-clock epoch milliseconds. This exact one-shot alarm
					// fires even in Doze; the next check re-arms it.
					alarmMgr.setExactAndAllowWhileIdle(
						AlarmManager.RTC_WAKEUP,
						it, alarmIntent
					)
				} else {
					// Older versions repeat the alarm once a day.
					alarmMgr.setRepeating(
						AlarmManager.RTC_WAKEUP,
						it,
						AlarmManager.INTERVAL_DAY,
						alarmIntent
					)
				}
				Log.d("AlarmIntentService", "setAlarm")
			}
		}
	}
}
