/*
 * Checks the daily reminder end to end: the timer screen on home row 4 saves a time to
 * AlarmPrefManager and schedules an alarm for AlarmReceiver, the next occurrence moves to tomorrow
 * once its minute has passed, and the receiver's job posts at most one notification a day and then
 * schedules the next. Times come from minuteOf, so the tests run on the real clock rounded down to
 * the minute. Alarms and notifications are read through Robolectric shadows.
 */
package infotel.PrekshaMeditation.fragments

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TimePicker
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.SplashActivity
import infotel.PrekshaMeditation.fragments.home.HomeFragment
import infotel.PrekshaMeditation.recievers.AlarmReceiver
import infotel.PrekshaMeditation.services.AlarmIntentService
import infotel.PrekshaMeditation.services.AlarmJobIntentService
import infotel.PrekshaMeditation.sharedprefs.AlarmPrefManager
import infotel.PrekshaMeditation.support.TestApp
import com.bralera.attolib.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The daily spiritual reminder: its screen, its alarm and its notification. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Current time shifted by offsetMillis with seconds and milliseconds cleared, the precision a
     * TimePicker can set; e.g. 10:41:37 plus three minutes gives 10:44:00.
     */
    private fun minuteOf(offsetMillis: Long) = DateTimeUtils.getCalendar(System.currentTimeMillis() + offsetMillis, second = 0, millisecond = 0)

    @Test
    fun aTimeSetOnTheScreenIsScheduledAndRemovingItCancelsIt() {
        val activity = TestApp.launch()
        TestApp.clickRow(TestApp.list(activity), 4)
        // No reminder is saved yet, so the remove button is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.removeAlarmBTN).visibility)
        // Three minutes ahead keeps the chosen minute in the future, so it is scheduled for today.
        val at = minuteOf(3 * 60000)
        activity.findViewById<TimePicker>(R.id.timePickerTP).apply {
            hour = at[Calendar.HOUR_OF_DAY]
            minute = at[Calendar.MINUTE]
        }
        activity.findViewById<View>(R.id.setAlarmBTN).performClick()
        TestApp.idle()
        assertEquals("Reminder added successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.currentFragment(activity) is HomeFragment)
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm fires at exactly the chosen minute, seconds cleared.
        assertEquals(at.timeInMillis, alarm.triggerAtTime)
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        TestApp.clickRow(TestApp.list(activity), 4)
        // With a reminder saved, reopening the screen shows the remove button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.removeAlarmBTN).visibility)
        activity.findViewById<View>(R.id.removeAlarmBTN).performClick()
        TestApp.idle()
        assertEquals("Reminder removed successfully", ShadowToast.getTextOfLatestToast())
        assertNull(AlarmPrefManager.getAlarm(context))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun theNextOccurrenceIsTodayWhileAheadElseTomorrow() {
        val ahead = minuteOf(2 * 60000)
        AlarmPrefManager.saveAlarm(context, ahead[Calendar.HOUR_OF_DAY], ahead[Calendar.MINUTE])
        // A minute two ahead is still today; two behind gives the same clock time plus
        // INTERVAL_DAY, 86,400,000 ms.
        assertEquals(ahead.timeInMillis, AlarmPrefManager.getAlarmTime(context))

        val passed = minuteOf(-2 * 60000)
        AlarmPrefManager.saveAlarm(context, passed[Calendar.HOUR_OF_DAY], passed[Calendar.MINUTE])
        assertEquals(passed.timeInMillis + AlarmManager.INTERVAL_DAY, AlarmPrefManager.getAlarmTime(context))
    }

    @Test
    fun theReceiverRunsTheJobThatNotifiesOnceADayAndSchedulesTheNext() {
        val now = minuteOf(0)
        AlarmPrefManager.saveAlarm(context, now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE])
        // The receiver hands the work to AlarmJobIntentService through JobScheduler instead of
        // doing it in onReceive.
        AlarmReceiver().onReceive(context, Intent(context, AlarmReceiver::class.java))
        val job = context.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(AlarmJobIntentService::class.java.name, job.service.className)

        // checkAlarm is called directly as the job's work; the second call in the same day posts
        // nothing more.
        AlarmIntentService.checkAlarm(context)
        AlarmIntentService.checkAlarm(context)
        val shown = notifications.allNotifications.single()
        assertEquals("Arham", shadowOf(shown).contentTitle)
        assertEquals(SplashActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
        // After notifying, the alarm for the same minute tomorrow is set.
        assertEquals(now.timeInMillis + AlarmManager.INTERVAL_DAY, alarms.nextScheduledAlarm!!.triggerAtTime)

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // yesterday's reminder was the last one shown
        AlarmPrefManager.updateNotify(context, now.timeInMillis - AlarmManager.INTERVAL_DAY)
        // Notifications were cleared, so a count of one means a new notification was posted.
        AlarmIntentService.checkAlarm(context)
        assertEquals(1, notifications.size())
    }
}
