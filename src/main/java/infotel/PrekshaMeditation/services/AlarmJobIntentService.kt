/*
 * Runs the same alarm check as AlarmIntentService, queued through JobIntentService, which
 * AlarmReceiver uses on Android 8.0 and later.
 */
package infotel.PrekshaMeditation.services

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

class AlarmJobIntentService : JobIntentService() {
	companion object {
		/**
		 * Unique job ID for this service.
		 */
		const val JOB_ID = 222

		fun startService(context: Context) {
			enqueueWork(
				context,
				AlarmJobIntentService::class.java, JOB_ID,
				Intent()
			)
		}
	}

	override fun onHandleWork(intent: Intent) {
		AlarmIntentService.checkAlarm(applicationContext)
	}
}
