/*
 * On any broadcast, hands the alarm check to a background service: the queued job service on
 * Android 8.0 and later, the plain intent service before that.
 */
package infotel.PrekshaMeditation.recievers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import infotel.PrekshaMeditation.services.AlarmIntentService
import infotel.PrekshaMeditation.services.AlarmJobIntentService

class AlarmReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context?, intent: Intent?) {
		context?.let {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AlarmJobIntentService.startService(it)
			} else {
				AlarmIntentService.startService(it)
			}
		}
	}
}
