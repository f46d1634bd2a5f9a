/*
 * Robolectric tests of the meditation timer's setup screen and countdown, the saving of a finished
 * session, and the history calendar that marks it, plus direct checks of the session repository's
 * day and month queries. Time runs on a TestScheduler installed as RxJava's computation scheduler.
 * tick() advances it by whole seconds and then drains the main looper so posted UI updates appear.
 * I/O work runs on the trampoline scheduler. The handlers are installed before each test launches
 * the app and cleared afterwards, so they do not reach other test classes.
 */
package infotel.PrekshaMeditation.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.customviews.TimerPickerTextView
import infotel.PrekshaMeditation.R
import infotel.PrekshaMeditation.activities.MainActivity
import infotel.PrekshaMeditation.database.models.MeditationSession
import infotel.PrekshaMeditation.database.repos.MeditationSessionRepository
import infotel.PrekshaMeditation.fragments.timer.MeditationTimerFragment
import infotel.PrekshaMeditation.fragments.timer.TimerSetupFragment
import infotel.PrekshaMeditation.support.TestApp
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** The meditation timer, the sessions it stores and the history calendar that shows them. */
@RunWith(RobolectricTestRunner::class)
class TimerTest {

    /**
     * A virtual clock: nothing on the computation scheduler fires until advanceTimeBy moves it,
     * which makes each countdown step exact.
     */
    private val clock = TestScheduler()

    @Before
    fun driveTime() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The trampoline scheduler runs work scheduled on io() inline on the subscribing thread,
        // so no background thread outlives a step.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // the host's media player knows the alert sound as the device's decoder would
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun reset() {
        // Both plugin sets are reset because RxJava handlers are global and would otherwise
        // replace the schedulers in later tests.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun MainActivity.tap(id: Int, times: Int = 1) = repeat(times) { findViewById<View>(id).performClick() }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun openTimer(): MainActivity {
        val activity = TestApp.launch()
        // Home row 2 opens the timer setup screen.
        TestApp.clickRow(TestApp.list(activity), 2)
        assertTrue(TestApp.currentFragment(activity) is TimerSetupFragment)
        return activity
    }

    /**
     * The clock is advanced first so the timer's emissions fire. Idling the looper afterwards runs
     * the view updates they post to the main thread.
     */
    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        TestApp.idle()
    }

    @Test
    fun aSessionRunsIsSavedAndShowsInTheHistory() {
        val activity = openTimer()
        // The asserted values trace the setup: one preparation tap gives 5 s, two meditation taps
        // give 10 min, and one more interval makes 2 intervals of 5 min. After 5 s interval 1
        // starts with 10:00 left, after 60 more seconds 9:00 total and 4:00 in the interval
        // remain, after 240 more interval 2 starts at 5:00, and the last 300 finish the session.
        activity.tap(R.id.addPreparationTimerBTN)
        activity.tap(R.id.addMeditationTimerBTN, 2)
        activity.tap(R.id.addIntervalTV)
        activity.tap(R.id.startNowBTN)
        TestApp.idle()
        assertTrue(TestApp.currentFragment(activity) is MeditationTimerFragment)
        assertEquals("Practice starts in", activity.text(R.id.statusLabelTVL))
        assertEquals("00:00:05", activity.text(R.id.totalTimeLeftTP))

        tick(5)
        assertEquals("End Time", activity.text(R.id.statusLabelTVL))
        assertEquals("1", activity.text(R.id.currIntervalTV))
        assertEquals("00:10:00", activity.text(R.id.totalTimeLeftTP))
        tick(60)
        assertEquals("00:09:00", activity.text(R.id.totalTimeLeftTP))
        assertEquals("00:04:00", activity.text(R.id.intervalTimeLeftTP))
        tick(240)
        assertEquals("2", activity.text(R.id.currIntervalTV))
        assertEquals("00:05:00", activity.text(R.id.totalTimeLeftTP))
        tick(300)
        // On completion a toast is shown, the session is stored and the app returns to the setup
        // screen.
        assertEquals("Session Completed", ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.currentFragment(activity) is TimerSetupFragment)

        TestApp.openFromDrawer(activity, R.id.meditationHistoryFragment)
        val sessions = activity.findViewById<RecyclerView>(R.id.listRV)
        TestApp.waitUntil { sessions.childCount == 1 }
        assertTrue(TestApp.texts(sessions).first().startsWith("Completed practice of meditation in 00 h 10 m 00 s"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.listPHTV).visibility)

        val today = DateTimeUtils.getCalendar()[Calendar.DAY_OF_MONTH].toString()
        val days = activity.findViewById<RecyclerView>(R.id.dayRV)
        // Only fully opaque cells are treated as days of the shown month, and only today's cell
        // should show the presence icon.
        val cells = (0 until days.childCount).map { days.getChildAt(it) }.filter { it.alpha == 1f }
        val marked = cells.filter { it.findViewById<View>(R.id.presenceIM).visibility == View.VISIBLE }
        assertEquals(listOf(today), marked.map { it.findViewById<TextView>(R.id.dateTV).text.toString() })

        // Any other day of the month has no sessions, so picking it shows the placeholder and
        // hides the session list.
        cells.first { it.findViewById<TextView>(R.id.dateTV).text.toString() != today }.performClick()
        TestApp.idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.listPHTV).visibility)
        assertEquals(View.GONE, sessions.visibility)

        val month = activity.text(R.id.selectedMonthTV)
        // The previous month must show no marks at all. Going forward again must restore the label
        // and exactly one mark.
        activity.tap(R.id.prevMonthIM)
        TestApp.idle()
        assertTrue(month != activity.text(R.id.selectedMonthTV))
        assertTrue((0 until days.childCount).none { days.getChildAt(it).findViewById<View>(R.id.presenceIM).visibility == View.VISIBLE })
        activity.tap(R.id.nextMonthIM)
        TestApp.idle()
        assertEquals(month, activity.text(R.id.selectedMonthTV))
        assertEquals(1, (0 until days.childCount).count { days.getChildAt(it).findViewById<View>(R.id.presenceIM).visibility == View.VISIBLE })
    }

    @Test
    fun setupClampsIntervalsAndRefusesAZeroTime() {
        val activity = openTimer()
        // Intervals are clamped at both ends: minus at 1 stays at 1, and twelve taps up stop at
        // 10.
        activity.tap(R.id.minusIntervalTV)
        assertEquals("1", activity.text(R.id.noOfIntervalsTV))
        activity.tap(R.id.addIntervalTV, 12)
        assertEquals("10", activity.text(R.id.noOfIntervalsTV))
        activity.tap(R.id.addMeditationTimerBTN)
        // The meditation time does not go below 00:00:00, and starting with zero time is refused
        // with a toast while staying on setup.
        activity.tap(R.id.minusMeditationTimerBTN, 2)
        assertEquals("00:00:00", activity.text(R.id.meditationTimerTP))

        activity.tap(R.id.startNowBTN)
        TestApp.idle()
        assertEquals("Please select meditation time", ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.currentFragment(activity) is TimerSetupFragment)
    }

    @Test
    fun theStoreMatchesDaysAndMonthsToTheMillisecond() {
        // The repository is built on the test application directly, with no activity involved.
        val repository = MeditationSessionRepository(RuntimeEnvironment.getApplication())
        val endOfJanuary = DateTimeUtils.getTimeInMillis(null, 31, Calendar.JANUARY, 2026, 23, 59, 59, 999)
        // The two instants are the last millisecond of one month and the first millisecond of the
        // next, only 1 ms apart.
        val startOfFebruary = endOfJanuary + 1
        listOf(endOfJanuary, startOfFebruary).forEach {
            repository.insert(MeditationSession(null, 0, 60000, 1, it - 60000, it)).subscribe()
        }
        TestApp.idle()
        // A null list maps to null, which fails the equality checks below rather than throwing.
        fun List<MeditationSession>?.completions() = this?.map { it.completedAt }

        // A time 5 s before the first instant still selects that day only, and the session 1 ms
        // later is excluded, so day bounds are exact to the millisecond.
        assertEquals(listOf(endOfJanuary), repository.getDayData(endOfJanuary - 5000).value.completions())
        assertEquals(listOf(startOfFebruary), repository.getDayData(startOfFebruary).value.completions())
        // Any instant within a month selects it: day 1 picks the earlier month and day 28 picks
        // the later one, each returning only its own session.
        assertEquals(listOf(endOfJanuary), repository.getMonthData(DateTimeUtils.getTimeInMillis(null, 1, Calendar.JANUARY, 2026)).value.completions())
        assertEquals(listOf(startOfFebruary), repository.getMonthData(DateTimeUtils.getTimeInMillis(null, 28, Calendar.FEBRUARY, 2026)).value.completions())
    }
}
