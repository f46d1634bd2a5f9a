/*
 * Stores one daily alarm (hour and minute) and the time of the last alarm notification in a
 * private preferences file, and turns them into epoch-millisecond times. Saving or removing the
 * alarm resets the notified time to 0. shouldNotify compares that stored time with today's alarm
 * time, and updateNotify records a new one.
 */
package infotel.PrekshaMeditation.sharedprefs

import android.app.AlarmManager
import android.content.Context
import android.util.Log

import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.base.PreferenceManager
import com.google.gson.reflect.TypeToken

object AlarmPrefManager {

    private const val SHARED_PREFERENCES_FILENAME = "PrekshaAlarmPref"

    private const val ALARM = "alarm"
    private const val ALARM_NOTIFIED = "alarm_notified"

    private const val SEC = "sec"

    fun saveAlarm(context: Context?, hour: Int, min: Int) {
        context ?: return
        PreferenceManager.saveObjectForKey(
            context,
            SHARED_PREFERENCES_FILENAME,
            ALARM,
            Alarm(hour, min)
        )
        // Resetting the notified time to 0 lets the new alarm's reminder through on the next
        // shouldNotify check, whatever was notified before.
        updateNotify(context, 0)
    }

    fun removeAlarm(context: Context?) {
        context ?: return
        PreferenceManager.saveObjectForKey(
            context,
            SHARED_PREFERENCES_FILENAME,
            ALARM,
            null
        )
        updateNotify(context, 0)
    }

    /**
     * Returns null for a null context or when nothing is stored under the alarm key.
     */
    fun getAlarm(context: Context?): Alarm? = context?.let {
        PreferenceManager.getObjectForKey(context, SHARED_PREFERENCES_FILENAME, ALARM,
            object : TypeToken<Alarm>() {}.type
        ) as Alarm?
    }

    /**
     * Builds today's date at the stored hour and minute with seconds and milliseconds zeroed, so
     * the result may already be in the past.
     */
    private fun getTodaysAlarmTime(context: Context?): Long? = getAlarm(context)?.let {
        DateTimeUtils.getCalendar(hour = it.hour, minute = it.min, second = 0, millisecond = 0)
            .timeInMillis
    }.also { Log.d("AlarmIntentService1", "${it ?: "null"}") }

    /**
     * Gives the next occurrence: with an alarm at 7:00 and the time now 9:00, today's 7:00 has
     * passed, so one day (86,400,000 ms) is added and tomorrow's 7:00 is returned. An alarm time
     * equal to the current time also moves to tomorrow.
     */
    fun getAlarmTime(context: Context?): Long? = getTodaysAlarmTime(context)?.let { time ->
        if (time <= System.currentTimeMillis())
            time + AlarmManager.INTERVAL_DAY
        else time
    }.also { Log.d("AlarmIntentService2", it.toString()) }

    fun shouldNotify(context: Context?): Boolean {
        // Without a context nothing can be read, so the caller is told to notify.
        context ?: return true
        val time = PreferenceManager.getLongForKey(context,
            SHARED_PREFERENCES_FILENAME, ALARM_NOTIFIED, 0L)
        val todaysAlarmTime = getTodaysAlarmTime(context) ?: 0L
        // True only if the last notification is a day or more before today's alarm time, so
        // yesterday's reminder lets today's through. A stored 0 gives true while any alarm is set.
        // With no alarm, the right side is 0, so the result is false.
        return time + AlarmManager.INTERVAL_DAY <= todaysAlarmTime
    }
    /**
     * The default is evaluated at each call, so a bare call records today's alarm time as
     * notified. With no alarm set that time is null and 0 is stored.
     */
    fun updateNotify(context: Context?, time: Long? = getTodaysAlarmTime(context)) {
        context ?: return
        PreferenceManager.saveLongForKey(context, SHARED_PREFERENCES_FILENAME, ALARM_NOTIFIED,
            time ?: 0L)
    }

    data class Alarm(val hour: Int, val min: Int) {

    }
}
