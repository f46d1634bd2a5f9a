/*
 * Drives the library's controls under Robolectric the way a screen would. A test places a control
 * on an activity, opens its dialog with performClick, sets the platform picker or list inside it,
 * then presses a dialog button. dialog() reads the dialog shown most recently, so each lookup
 * follows the last click. press() and idle() run the main looper after a step, which lets posted
 * work such as RecyclerView layout finish before the assertions read it. Listener calls are
 * collected in local lists, so the tests check both what was reported and in what order.
 */
package com.bralera.attolib

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.Host.dialog
import com.bralera.attolib.Host.find
import com.bralera.attolib.Host.idle
import com.bralera.attolib.Host.place
import com.bralera.attolib.Host.press
import com.bralera.attolib.customviews.DatePickerTextView
import com.bralera.attolib.customviews.GridCalendarView
import com.bralera.attolib.customviews.MonthYearSelectionSpinner
import com.bralera.attolib.customviews.MultiSelectionSpinner
import com.bralera.attolib.customviews.SingleSelectionSpinner
import com.bralera.attolib.customviews.TimePickerTextView
import com.bralera.attolib.customviews.TimerPickerTextView
import com.bralera.attolib.customviews.dialogs.ConfirmationAlertDialog
import com.bralera.attolib.customviews.dialogs.SingleSelectionListDialog
import com.bralera.attolib.customviews.interfaces.ListItemClickListener
import com.bralera.attolib.customviews.models.ListItem
import com.bralera.attolib.views.ProgressIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** Each control as a caller uses it: placed on a screen, picked through its own dialog. */
@RunWith(RobolectricTestRunner::class)
class ControlsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own activity.
     */
    private val activity = Host.activity()

    @Test
    fun datePickerReportsThePickedDateAndClearEmptiesIt() {
        val view = activity.place(DatePickerTextView(activity))
        var picked: String? = null
        view.dateSelectionListener = object : DatePickerTextView.DateSelectionListener {
            override fun onDateSelected(timestamp: Long, date: String) {
                picked = date
            }
        }
        // This is set before the first click; the neutral press at the end needs that button to
        // exist on the dialog.
        view.showClearSelection()
        view.performClick()
        // DatePicker months are zero-based, so Calendar.MARCH is the third month.
        dialog().find<DatePicker>().updateDate(2026, Calendar.MARCH, 14)
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("14 Mar 2026", picked)
        assertEquals("14 Mar 2026", view.text.toString())

        view.performClick()
        // The neutral button clears the selection: the selected date becomes 0 and the text
        // becomes empty.
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(0L, view.getSelectedDate())
        assertEquals("", view.text.toString())
    }

    @Test
    fun datePickerLimitsFollowItsMode() {
        val today = System.currentTimeMillis()
        val view = activity.place(DatePickerTextView(activity))
        view.showPastDatesOnly()
        view.performClick()
        // Both sides are cut to whole seconds, so the check tolerates only sub-second differences
        // between the picker's stored bound and the end of today.
        assertEquals(DateTimeUtils.getEndOfDay(today) / 1000, dialog().find<DatePicker>().maxDate / 1000)
        dialog().dismiss()
        view.setSelectedDate(today)
        // hasNextDate and hasPreviousDate return the neighbouring day's time, or 0 when the mode
        // forbids it; in past-only mode, today has no next day.
        assertEquals(0L, view.hasNextDate())
        view.selectPreviousDate()
        // One step moves the selection back by 86,400,000 ms, which is exactly 24 hours.
        assertEquals(today - 86400000L, view.getSelectedDate())
        view.setSelectedDate(today + 86400000L)
        // Tomorrow falls after the past-only limit, so the date is rejected.
        assertFalse(view.isValidDate())

        val future = activity.place(DatePickerTextView(activity)).apply { showFutureDatesOnly() }
        future.performClick()
        assertEquals(DateTimeUtils.getStartOfDay(today) / 1000, dialog().find<DatePicker>().minDate / 1000)
        dialog().dismiss()
        future.setSelectedDate(today)
        assertEquals(0L, future.hasPreviousDate())
        // In future mode, starting from today, the next date offered is tomorrow, which is today +
        // 86,400,000 ms.
        assertEquals(today + 86400000L, future.hasNextDate())

        // After the leading null, the arguments are day, month, year, hour, minute, second and
        // millisecond, which gives 1 January 2026 00:00:00.000 here.
        val start = DateTimeUtils.getTimeInMillis(null, 1, Calendar.JANUARY, 2026, 0, 0, 0, 0)
        val end = DateTimeUtils.getTimeInMillis(null, 31, Calendar.JANUARY, 2026, 23, 59, 59, 999)
        val range = activity.place(DatePickerTextView(activity)).apply { setDateRange(start, end) }
        range.performClick()
        // An explicit range reaches the picker unchanged, so these checks compare to the
        // millisecond.
        assertEquals(start, dialog().find<DatePicker>().minDate)
        assertEquals(end, dialog().find<DatePicker>().maxDate)
        dialog().dismiss()
        range.setSelectedDate(end)
        assertTrue(range.isValidDate())
        // One millisecond past 23:59:59.999 on 31 January is 1 February, which falls outside the
        // inclusive range.
        range.setSelectedDate(end + 1)
        assertFalse(range.isValidDate())
    }

    @Test
    fun timePickerReportsThePickedTime() {
        val view = activity.place(TimePickerTextView(activity))
        var picked: String? = null
        view.timeSelectionListener = object : TimePickerTextView.TimeSelectionListener {
            override fun onTimeSelected(timestamp: Long, time: String) {
                picked = time
            }
        }
        view.performClick()
        dialog().find<TimePicker>().apply {
            hour = 19
            minute = 30
        }
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        // The listener gets a 12-hour text, so 19:30 becomes 07:30 PM, while getSelectedTime
        // formats with whatever pattern it is given.
        assertEquals("07:30 PM", picked)
        assertEquals("19:30", view.getSelectedTime("HH:mm"))
    }

    @Test
    fun timerPickerStepsAndPicksByItsInterval() {
        val view = activity.place(TimerPickerTextView(activity))
        var picked = -1L
        view.timeSelectionListener = object : TimerPickerTextView.TimeSelectionListener {
            override fun onTimeSelected(timestamp: Long) {
                picked = timestamp
            }
        }
        // Two 5-minute steps make 10 minutes, shown as hh:mm:ss.
        view.incrementBy(5 * 60000L)
        view.incrementBy(5 * 60000L)
        assertEquals("00:10:00", view.text.toString())
        // Taking 15 minutes from 10 stops at 0 instead of going negative, and the listener hears
        // that 0.
        view.decrementBty(15 * 60000L)
        assertEquals(0L, picked)
        view.incrementBy(10 * 60000L)

        view.performClick()
        val pickers = listOf(R.id.hourPicker, R.id.minPicker, R.id.secPicker).map { dialog().findViewById<NumberPicker>(it)!! }
        // The minute wheel shows its labels through displayedValues, so its value is an index; the
        // current index holds the label 10.
        assertEquals("10", pickers[1].displayedValues[pickers[1].value])
        // The wheel is moved by finding the index of the label 40, not by setting the value 40.
        pickers[1].value = pickers[1].displayedValues.indexOf("40")
        pickers[0].value = 1
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        // Hour index 1 plus minute label 40 gives (60 + 40) × 60,000 = 6,000,000 ms.
        assertEquals((60 + 40) * 60000L, picked)
        assertEquals("01 h 40 m 00 s", TimerPickerTextView.getDisplayTime(picked))
    }

    @Test
    fun timerPickerSplitsItsWheelsByTheInterval() {
        val view = activity.place(TimerPickerTextView(activity))
        view.incrementBy(3 * 3600000L)
        view.performClick()
        val hours = dialog().findViewById<NumberPicker>(R.id.hourPicker)!!
        // After a 3-hour step, the hour wheel runs from 0 to 24 in steps of 3, and the minute
        // wheel is held to a single entry.
        assertEquals(listOf("0", "3", "6", "9", "12", "15", "18", "21", "24"), hours.displayedValues.toList())
        assertEquals("3", hours.displayedValues[hours.value])
        assertEquals(0, dialog().findViewById<NumberPicker>(R.id.minPicker)!!.maxValue)
        dialog().dismiss()

        // Adding a 5-second step makes 3 h 0 m 5 s. The seconds wheel then holds 12 labels with 5
        // selected, and the minute wheel's maximum goes back to 59.
        view.incrementBy(5000L)
        view.performClick()
        val seconds = dialog().findViewById<NumberPicker>(R.id.secPicker)!!
        assertEquals(12, seconds.displayedValues.size)
        assertEquals("5", seconds.displayedValues[seconds.value])
        assertEquals(59, dialog().findViewById<NumberPicker>(R.id.minPicker)!!.maxValue)
    }

    @Test
    fun singleSelectionSpinnerSearchesPicksAndClears() {
        val view = activity.place(SingleSelectionSpinner(activity))
        val picks = mutableListOf<String?>()
        view.setItemSelectionListener(object : SingleSelectionSpinner.ItemSelectionListener {
            override fun onItemSelected(position: Int, value: String) {
                picks += "$position:$value"
            }

            override fun onNothingSelected() {
                picks += null
            }
        })
        // Both options are set before the first click that opens the dialog, so the dialog gets a
        // search box and a clear button.
        view.showSearchOption = true
        view.showClearSelectionOption = true
        view.setItems(listOf("Ahmedabad", "Ladnun", "London"))
        view.performClick()
        // The query 'lo' matches only London, whose 'Lo' differs in case, so the filter ignores
        // case.
        dialog().find<SearchView>().setQuery("lo", false)
        // Lets the filtered list lay out before its item count and view holders are read.
        idle()
        val list = dialog().find<RecyclerView>()
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // Position 2 is London's place in the full list, not its filtered position 0.
        assertEquals(listOf<String?>("2:London"), picks)
        assertEquals("London", view.getSelectedItem())
        // A tap picks the item and closes the dialog without any button press.
        assertFalse(dialog().isShowing)

        view.performClick()
        // Clearing calls onNothingSelected, recorded here as null, and leaves no selected item.
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(listOf("2:London", null), picks)
        assertNull(view.getSelectedItem())
    }

    @Test
    fun singleSelectionListDialogListsAndFilters() {
        val lists = SingleSelectionListDialog(activity).apply { showSearchOption = true }
        lists.showListDialog("Cities", listOf("Ahmedabad", "Ladnun", "London"))
        val list = dialog().find<RecyclerView>()
        assertEquals(3, list.adapter!!.itemCount)
        dialog().find<SearchView>().setQuery("la", false)
        // Only Ladnun contains 'la', again regardless of case.
        assertEquals(1, list.adapter!!.itemCount)
        lists.destroyDialog()
        assertFalse(dialog().isShowing)
    }

    /**
     * The Config line instruments the library's own classes, so their time reads follow
     * Robolectric's clock, which idleFor below moves forward.
     */
    @Test
    @Config(instrumentedPackages = ["com.bralera.attolib"])
    fun unparsedTimesMonthStepsOnThe31stAndListDialogTapsReachTheCaller() {
        val time = activity.place(TimePickerTextView(activity))
        // Text that the pattern cannot parse still leaves a positive time and a non-empty field,
        // not a cleared one.
        time.setSelectedTime("half past seven", DateTimeUtils.FHHMMAM)
        assertTrue(time.getSelectedTime() > 0L && time.text.isNotEmpty())
        // Unparsable input gives null instead of throwing.
        assertNull("not a date".convertDateTimeString(DateTimeUtils.FDDMMMYYYY, DateTimeUtils.FHHMMAM))

        val the31st = Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 31, 10, 0, 0) }.timeInMillis
        // Advances the clock by the gap between now and 31 January 2027 10:00, making that the
        // library's current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(the31st - DateTimeUtils.getTimeInMillis()))
        // With now in 2027, the year 2026 is in the past and lists all 12 months.
        assertEquals(listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"),
            DateTimeUtils.getMonthList(2026, dateTimeFormat = "MMM"))
        val calendar = activity.place(GridCalendarView(activity))
        val months = mutableListOf<Int>()
        calendar.setCalendarListener(object : GridCalendarView.CalendarListener() {
            override fun onMonthYearSelected(month: Long) {
                months += DateTimeUtils.getMonth(month)
            }
        })
        // Starting from 31 January, each tap goes back exactly one month, through 30-day November,
        // with no month skipped; getMonth reports months as 1 to 12.
        repeat(3) { calendar.findViewById<android.view.View>(R.id.prevMonthIM).performClick() }
        assertEquals(listOf(12, 11, 10), months)
        assertEquals("October 2026", calendar.findViewById<MonthYearSelectionSpinner>(R.id.selectedMonthTV).text.toString())

        val lists = SingleSelectionListDialog(activity).apply { showClearSelectionOption = true }
        val taps = mutableListOf<String?>()
        lists.listItemClickListener = object : ListItemClickListener() {
            override fun onListItemClicked(position: Int, listItem: ListItem) {
                // A ListItem interpolates as its text, which gives 1:Ladnun.
                taps += "$position:$listItem"
            }

            override fun onNothingSelected() {
                taps += null
            }
        }
        lists.showListDialog("Cities", listOf("Ahmedabad", "Ladnun"))
        idle()
        dialog().find<RecyclerView>().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertFalse(dialog().isShowing)
        lists.showListDialog("Cities", listOf("Ahmedabad", "Ladnun"))
        dialog().press(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(dialog().isShowing)
        assertEquals(listOf("1:Ladnun", null), taps)
    }

    @Test
    fun multiSelectionSpinnerSelectsAllOnOkAndKeepsItsSelectionOnCancel() {
        val view = activity.place(MultiSelectionSpinner(activity))
        var picked: List<Any>? = null
        view.setItemSelectionListener(object : MultiSelectionSpinner.ItemSelectionListener {
            override fun onItemSelected(value: ArrayList<Any>) {
                picked = value
            }

            override fun onNothingSelected() {
                picked = emptyList()
            }
        })
        // Adds the cancel button, which is pressed below as BUTTON_NEGATIVE.
        view.showCancelOption = true
        view.setSelectedItems(listOf("Hindi"))
        // Hindi was chosen before the items existed; keepSelection = true keeps it once they
        // arrive.
        view.setItems(listOf("English", "Hindi", "Gujarati"), keepSelection = true)
        assertEquals("Hindi", view.text.toString())

        view.performClick()
        dialog().findViewById<android.view.View>(R.id.selectAllTV)!!.performClick()
        // Cancelling discards the select-all: the selection stays Hindi and the listener is never
        // called.
        dialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("Hindi"), view.getSelectedItems())
        assertNull(picked)

        view.performClick()
        val dialog = dialog()
        dialog.findViewById<android.view.View>(R.id.selectAllTV)!!.performClick()
        idle()
        // Here the neutral button leaves the dialog open. The result below shows that it cleared
        // every tick, because ticking only Gujarati afterwards yields Gujarati alone.
        dialog.press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(dialog.isShowing)
        val list = dialog.find<RecyclerView>()
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.widget.CheckBox>(R.id.checkCB).performClick()
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf<Any>("Gujarati"), picked)
        assertEquals("Gujarati", view.text.toString())
        // With true, clearing reaches the listener as onNothingSelected.
        view.clearData(true)
        assertEquals(emptyList<Any>(), picked)
    }

    @Test
    fun monthYearSpinnerPicksAndMovesAcrossYearEnds() {
        val view = activity.place(MonthYearSelectionSpinner(activity))
        val moves = mutableListOf<String>()
        view.monthYearSelectionListener = object : MonthYearSelectionSpinner.MonthYearSelectionListener {
            override fun onMonthYearSelected(month: Int, year: Int) {
                moves += "$month/$year"
            }
        }
        // setSelection itself reports nothing; only the moves and the dialog pick below reach the
        // listener.
        view.setSelection(DateTimeUtils.getTimeInMillis(null, 15, Calendar.DECEMBER, 2025))
        // Stepping past December rolls the year over to January 2026, which is reported as 0/2026
        // because months are zero-based.
        view.moveToNextMonth()
        assertEquals("January 2026", view.text.toString())
        view.moveToPrevMonth()
        assertEquals("December 2025", view.text.toString())
        view.setSelection(DateTimeUtils.getTimeInMillis(null, 15, Calendar.JANUARY, 2019))
        // January 2019 has no earlier month, so the next move back changes nothing and reports
        // nothing.
        assertFalse(view.hasPrevMonth())
        view.moveToPrevMonth()
        assertEquals(listOf("0/2026", "11/2025"), moves)

        view.performClick()
        val spinners = listOf(R.id.monthSPR, R.id.yearSPR).map { dialog().findViewById<SingleSelectionSpinner>(it)!! }
        spinners[1].setSelectedItem(2024 as Any, true)
        spinners[0].setSelectedItem("July")
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("July 2024", view.text.toString())
        assertEquals("6/2024", moves.last())
    }

    @Test
    fun gridCalendarMarksPresenceAndReportsDayTapsAndMonthMoves() {
        val view = activity.place(GridCalendarView(activity))
        val reports = mutableListOf<Long>()
        view.setCalendarListener(object : GridCalendarView.CalendarListener() {
            override fun onDateSelected(date: Long) {
                // Normalised to the start of the day, so the expected value can be built from the
                // date alone.
                reports += DateTimeUtils.getStartOfDay(date)
            }

            override fun onMonthYearSelected(month: Long) {
                // Months are stored negated so they cannot be confused with day times, which are
                // positive.
                reports += -DateTimeUtils.getMonth(month).toLong()
            }
        })
        val now = DateTimeUtils.getCalendar()
        // Marks day 10 of the shown month as present; Calendar.MONTH is zero-based.
        view.updatePresenceData(listOf(com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter.Day(
            10, now[Calendar.MONTH], now[Calendar.YEAR], present = com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter.Presence.PRESENT)))
        idle()
        val days = view.findViewById<RecyclerView>(R.id.dayRV)
        // Only cells with alpha 1 are kept, so the 10 found below is a fully opaque cell.
        val cells = (0 until days.childCount).map { days.getChildAt(it) }.filter { it.alpha == 1f }
        val tenth = cells.first { it.findViewById<android.widget.TextView>(R.id.dateTV).text == "10" }
        assertEquals(android.view.View.VISIBLE, tenth.findViewById<android.view.View>(R.id.presenceIM).visibility)
        tenth.performClick()
        // getTimeInMillis(null, 10) gives day 10 of the current month. single() confirms that the
        // day tap is the only report, so marking presence reported nothing.
        assertEquals(DateTimeUtils.getStartOfDay(DateTimeUtils.getTimeInMillis(null, 10)), reports.single())

        view.findViewById<android.view.View>(R.id.prevMonthIM).performClick()
        val previous = DateTimeUtils.getCalendar().apply { add(Calendar.MONTH, -1) }
        // For example, if the previous month is February, Calendar.MONTH is 1, so the expected
        // report is -(1 + 1) = -2.
        assertEquals(-(previous[Calendar.MONTH] + 1).toLong(), reports.last())
    }

    @Test
    fun confirmationDialogCallsTheButtonPressed() {
        val pressed = mutableListOf<String>()
        val confirm = ConfirmationAlertDialog(activity, object : ConfirmationAlertDialog.DialogClickListener() {
            override fun yesClicked() {
                pressed += "yes"
            }

            override fun noClicked() {
                pressed += "no"
            }
        })
        // This dialog has a message and custom button labels; pressing BUTTON_NEGATIVE calls
        // noClicked.
        confirm.showConfirmationDialog(yesBtnTxt = "Delete", message = "Delete the session?", noBtnTxt = "Keep")
        assertTrue(confirm.isShowing())
        dialog().press(DialogInterface.BUTTON_NEGATIVE)
        confirm.showConfirmationDialog(yesBtnTxt = "Delete", noBtnTxt = "Keep")
        // Without a message, the message view is GONE.
        assertEquals(android.view.View.GONE, dialog().findViewById<android.view.View>(R.id.messageTV)!!.visibility)
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("no", "yes"), pressed)
    }

    @Test
    fun progressIndicatorShowsItsTextUntilHidden() {
        val progress = ProgressIndicator(activity)
        progress.show()
        progress.setText("Saving")
        // Read without the AlertDialog cast that dialog() applies.
        val shown: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        assertEquals("Saving", shown.findViewById<android.widget.TextView>(R.id.progressTextTV).text.toString())
        progress.hide()
        assertFalse(shown.isShowing)
    }
}
