/*
 * Puts six controls on one screen and drives each through its dialog, with no assertions, so only
 * an exception would stop the run. Every control follows the same order: place it, attach a
 * listener, click to open its dialog, change the picker or list, then press OK or tap a row.
 * Because dialog() reads the latest dialog, each step works on the dialog the preceding click
 * opened.
 */
package com.bralera.attolib

import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.bralera.attolib.Host.dialog
import com.bralera.attolib.Host.find
import com.bralera.attolib.Host.idle
import com.bralera.attolib.Host.place
import com.bralera.attolib.Host.press
import com.bralera.attolib.customviews.DatePickerTextView
import com.bralera.attolib.customviews.MonthYearSelectionSpinner
import com.bralera.attolib.customviews.MultiSelectionSpinner
import com.bralera.attolib.customviews.SingleSelectionSpinner
import com.bralera.attolib.customviews.TimePickerTextView
import com.bralera.attolib.customviews.TimerPickerTextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A caller's screen with the library's pickers and spinners (README: run the library example).
 * One pick is made in each, through its dialog, and what the caller's listener gets is printed.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {

    @Test
    fun pickInEachControl() {
        // One activity holds every control, and each place() call adds to the same content layout.
        val screen = Host.activity()

        val date = screen.place(DatePickerTextView(screen))
        date.dateSelectionListener = object : DatePickerTextView.DateSelectionListener {
            override fun onDateSelected(timestamp: Long, date: String) = println("date picked: $date")
        }
        date.performClick()
        // Month 11 is December, because months are zero-based.
        dialog().find<DatePicker>().updateDate(2026, 11, 24)
        dialog().press(DialogInterface.BUTTON_POSITIVE)

        val time = screen.place(TimePickerTextView(screen))
        time.timeSelectionListener = object : TimePickerTextView.TimeSelectionListener {
            override fun onTimeSelected(timestamp: Long, time: String) = println("time picked: $time")
        }
        time.performClick()
        // The listener receives 6:45 in 12-hour form, as 06:45 AM.
        dialog().find<TimePicker>().apply { hour = 6; minute = 45 }
        dialog().press(DialogInterface.BUTTON_POSITIVE)

        val timer = screen.place(TimerPickerTextView(screen))
        // The 5-minute step is set before the click and decides how the timer's wheels are split.
        timer.incrementBy(5 * 60000L)
        timer.timeSelectionListener = object : TimerPickerTextView.TimeSelectionListener {
            override fun onTimeSelected(timestamp: Long) = println("timer picked: ${TimerPickerTextView.getDisplayTime(timestamp)}")
        }
        timer.performClick()
        // This sets the minute wheel by index, not by minute value; the label at index 4 is what
        // gets picked.
        dialog().findViewById<NumberPicker>(R.id.minPicker)!!.value = 4
        dialog().press(DialogInterface.BUTTON_POSITIVE)

        val single = screen.place(SingleSelectionSpinner(screen))
        single.setItemSelectionListener(object : SingleSelectionSpinner.ItemSelectionListener {
            override fun onItemSelected(position: Int, value: String) = println("city picked: $value")
            override fun onNothingSelected() = println("no city")
        })
        single.setItems(listOf("Ahmedabad", "Ladnun", "London"))
        single.performClick()
        // Lets the list lay out. Tapping row 1, Ladnun, both reports the pick and closes the
        // dialog, so no button is pressed.
        idle()
        dialog().find<RecyclerView>().findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val multi = screen.place(MultiSelectionSpinner(screen))
        multi.setItemSelectionListener(object : MultiSelectionSpinner.ItemSelectionListener {
            override fun onItemSelected(value: ArrayList<Any>) = println("languages picked: $value")
            override fun onNothingSelected() = println("no language")
        })
        multi.setItems(listOf("English", "Hindi", "Gujarati"))
        // Here the selection is given as one comma-separated string instead of a list.
        multi.setSelectedItems("English, Gujarati")
        multi.performClick()
        dialog().press(DialogInterface.BUTTON_POSITIVE)

        val month = screen.place(MonthYearSelectionSpinner(screen))
        month.monthYearSelectionListener = object : MonthYearSelectionSpinner.MonthYearSelectionListener {
            // The listener's month is zero-based, hence the + 1 in the printed text.
            override fun onMonthYearSelected(month: Int, year: Int) = println("month picked: ${month + 1}/$year")
        }
        month.performClick()
        // Only the month changes; the year spinner keeps whatever year it opened on.
        dialog().findViewById<SingleSelectionSpinner>(R.id.monthSPR)!!.setSelectedItem("March")
        dialog().press(DialogInterface.BUTTON_POSITIVE)
    }
}
