/*
 * A month calendar built from a month/year spinner, a weekday header and a seven-column day grid,
 * all inflated from one layout. Month changes from the spinner or the arrow buttons come back
 * through onMonthYearSelected, which sends the first day of that month to updateUI with
 * notification. updateUI pushes the timestamp to the spinner, the weekday label and the day
 * adapter, and stores it as selectedMonth. Day taps arrive from the adapter through onDateSelected
 * and are passed on as a timestamp to the optional CalendarListener.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.R
import com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter
import com.bralera.attolib.customviews.adapters.GridCalendarDayAdapter.Day
import com.bralera.attolib.customviews.adapters.GridCalendarWeekdayAdapter
import com.bralera.attolib.extensions.showHide
import kotlinx.android.synthetic.main.grid_calendar_view.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class GridCalendarView : LinearLayout, GridCalendarDayAdapter.DaySelectionListener,
    MonthYearSelectionSpinner.MonthYearSelectionListener {
    private var selectedMonth = System.currentTimeMillis()
    private val gridCalendarDayAdapter by lazy { GridCalendarDayAdapter(this) }
    private var calendarListener: CalendarListener? = null
    private var dateTimeFormat = DateTimeUtils.FDDMMMYYYY

    constructor(context: Context) : super(context) {
        initControl()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initControl()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initControl()
    }

    fun setCalendarListener(calendarListener: CalendarListener) {
        this.calendarListener = calendarListener
    }

    private fun initControl() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.grid_calendar_view, this)
        // The arrows only move the spinner, so every month change returns here through this
        // callback.
        findViewById<MonthYearSelectionSpinner>(R.id.selectedMonthTV).monthYearSelectionListener = this
        dayRV.adapter = gridCalendarDayAdapter
        dayRV.layoutManager = GridLayoutManager(context, 7)
        weekdayRV.adapter = GridCalendarWeekdayAdapter()
        weekdayRV.layoutManager = GridLayoutManager(context, 7)
        updateUI()

        // This runs after the updateUI call above and overrides the visibility it set, so the
        // next-month arrow starts hidden until the next update.
        nextMonthIM.visibility = View.INVISIBLE
        nextMonthIM.setOnClickListener { selectedMonthTV.moveToNextMonth() }
        prevMonthIM.setOnClickListener { selectedMonthTV.moveToPrevMonth() }
    }

    private fun notifyUpdate(timestamp: Long) {
        updateUI(timestamp, true)
    }

    /**
     * Defaults to now and no notification, as at init; refreshCalendar redraws the stored month
     * the same way without notifying.
     */
    private fun updateUI(timestamp: Long = System.currentTimeMillis(), informListener: Boolean = false) {
        val calendar = DateTimeUtils.getCalendar()
        calendar.timeInMillis = timestamp
        selectedMonthTV.setSelection(timestamp)
        // Shows the full English weekday name of the timestamp, such as "Monday".
        dayTV.text = getDayString(calendar.timeInMillis)
        gridCalendarDayAdapter.setTimeStamp(timestamp)
        selectedMonth = timestamp
        if (informListener && calendarListener != null) {
            calendarListener?.onMonthYearSelected(timestamp)
        }
        // The arrows are recomputed after the spinner selection is set, because their visibility
        // comes from the spinner's hasPrevMonth and hasNextMonth.
        prevMonthIM.showHide(selectedMonthTV.hasPrevMonth())
        nextMonthIM.showHide(selectedMonthTV.hasNextMonth())
    }

    fun refreshCalendar() {
        updateUI(selectedMonth)
    }

    fun updatePresenceData(list: List<Day>) {
        gridCalendarDayAdapter.updatePresenceData(list)
    }

    private fun getDayString(timestamp: Long): String {
        val calendar = DateTimeUtils.getCalendar()
        calendar.timeInMillis = timestamp
        return SimpleDateFormat("EEEE", Locale.US).format(calendar.time)
    }

    override fun onDateSelected(day: Day) {
        // The grid's selection is updated before the listener is told; the timestamp is rebuilt
        // from the day's day, month and year fields.
        gridCalendarDayAdapter.updateSelection(day)

        calendarListener?.onDateSelected(
            DateTimeUtils.getCalendar(null, day.day, day.month, day.year).timeInMillis
        )
    }

    override fun onMonthYearSelected(month: Int, year: Int) {
        // Picking a month loads its 1st day, so the weekday label shows the weekday of the 1st.
        notifyUpdate(DateTimeUtils.getTimeInMillis(null, 1, month, year))
    }

    /**
     * Both callbacks have empty defaults, so a listener overrides only the one it needs.
     */
    abstract class CalendarListener {
        open fun onMonthYearSelected(month: Long) {}
        open fun onDateSelected(date: Long) {}
    }
}
