/*
 * A tappable text view that holds one selected date as epoch milliseconds in timeInMillis and
 * shows it formatted, with 0 meaning no selection. A click opens a DatePickerDialog, created on
 * first use, in range, future-only, past-only or unrestricted mode. The dialog reports back
 * through onDateSelected, which stores the time and runs updateUI with listener notification.
 * updateUI is the only method that writes text and tag from timeInMillis, so each setter changes
 * the value first and then calls it.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.getDateTimeString
import com.bralera.attolib.customviews.dialogs.DatePickerDialog

class DatePickerTextView : AppCompatTextView, View.OnClickListener, DatePickerDialog.DateSelectionListener {

    private val debugTag = "CustomDatePicker"

    /**
     * Built only on the first click; this view is passed as the receiver of the dialog's date
     * callback.
     */
    private val datePickerDialog by lazy {
        DatePickerDialog(
            context,
            this
        )
    }
    private var dateFormat: String? = null
    private var showFutureDates = false
    private var showPastDates = false
    private var startTimeInMillis = 0L
    private var endTimeInMillis = 0L
    /**
     * Assigning this property directly does not run updateUI, so the shown text is not refreshed.
     */
    var timeInMillis = 0L
    var dateSelectionListener: DateSelectionListener? = null
    private var showClearSelection = false


    constructor(context: Context) : super(context) {
        initData()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        initData()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initData()
    }

    /**
     * Reformats an already selected date at once without notifying the listener; with no date set
     * the text stays empty.
     */
    fun setDateFormat(dateFormat: String) {
        this.dateFormat = dateFormat
        updateUI(false)
    }

    fun showFutureDatesOnly(showFutureDates: Boolean = true) {
        this.showFutureDates = showFutureDates
    }

    fun showPastDatesOnly(showPastDates: Boolean = true) {
        this.showPastDates = showPastDates
    }

    fun setDateRange(startTimeInMillis: Long, endTimeInMillis: Long) {
        this.startTimeInMillis = startTimeInMillis
        this.endTimeInMillis = endTimeInMillis
    }

    fun showClearSelection(flag: Boolean = true) {
        showClearSelection = flag
    }

    private fun initData() {
        isClickable = true
        // Keeps a hint given in XML and falls back to the default only when none was set.
        hint = hint ?: "Select Date"
        setOnClickListener(this)
    }

    fun setSelectedDate(timeInMillis: Long, defaultItem: String? = null, informListener: Boolean = false) {
        this.timeInMillis = timeInMillis
        if (defaultItem != null) {
            hint = defaultItem
        }
        updateUI(informListener)
    }

    fun setSelectedDate(date: String, dateFormat: String, defaultItem: String? = null, informListener: Boolean = false) {
        // A string that fails to parse becomes 0, which clears the selection.
        this.timeInMillis = DateTimeUtils.getTimeInMillis(date, dateFormat) ?: 0L
        if (defaultItem != null) {
            hint = defaultItem
        }
        updateUI(informListener)
    }

    private fun updateUI(informListener: Boolean = false) {
        // The tag mirrors the value, so it reads 0 when nothing is selected; the listener is
        // informed only for non-zero dates, so clearing never notifies it.
        if (timeInMillis == 0L) {
            text = null
            tag = 0L
        } else {
            // The default format is stored once applied, so later updates keep using it.
            dateFormat = dateFormat ?: DateTimeUtils.FDDMMMYYYY
            text = timeInMillis.getDateTimeString(dateFormat)
            tag = timeInMillis
            if (informListener && dateSelectionListener != null) {
                dateSelectionListener!!.onDateSelected(timeInMillis, text.toString())
            }
        }
    }

    /**
     * Checks follow a fixed order: future-only, then past-only, then an explicit range, and only
     * the first that applies is used; e.g. with range 1000..5000 and no flags, a time of 6000
     * fails.
     */
    fun isValidDate(): Boolean {
        if (timeInMillis == 0L) {
            return false
        }
        if (showFutureDates) {
            if (timeInMillis < DateTimeUtils.getStartOfDay(System.currentTimeMillis())) {
                return false
            }
        } else if (showPastDates) {
            if (timeInMillis > DateTimeUtils.getEndOfDay(System.currentTimeMillis())) {
                return false
            }
        } else if (startTimeInMillis != 0L || endTimeInMillis != 0L) {
            if (startTimeInMillis > timeInMillis || timeInMillis > endTimeInMillis) {
                return false
            }
        }
        return true
    }

    fun clearSelection() {
        setSelectedDate(0L)
    }

    fun getSelectedDate(dateFormat: String): String {
        val dateTime = timeInMillis.getDateTimeString(dateFormat)
        return dateTime ?: ""
    }

    fun getSelectedDate(): Long {
        return timeInMillis
    }

    /**
     * Returns false only when the string parses and equals the current value; an unparsable string
     * counts as updated.
     */
    fun isUpdatedDate(time: String, dateFormat: String): Boolean {
        val date = DateTimeUtils.getTimeInMillis(time, dateFormat)
        if (date != null && date == timeInMillis) {
            return false
        }
        return true
    }

    /**
     * With the default of 0, a no-argument call is true whenever any date is selected.
     */
    fun isUpdatedDate(time: Long = 0): Boolean {
        return time != timeInMillis
    }

    // Clicks are always handled by this view itself
    override fun setOnClickListener(l: OnClickListener?) {
        // The listener passed in is ignored and this view is registered instead, so clicks always
        // reach onClick.
        super.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        datePickerDialog.showClearSelection = showClearSelection
        // The range takes effect only when start is strictly before end; otherwise the future
        // flag, then the past flag, choose the dialog mode.
        if (startTimeInMillis < endTimeInMillis) {
            datePickerDialog.showDateRange(timeInMillis, startTimeInMillis, endTimeInMillis)
        } else if (showFutureDates) {
            datePickerDialog.showFutureDatesOnly(timeInMillis)
        } else if (showPastDates) {
            datePickerDialog.showPastDatesOnly(timeInMillis)
        } else {
            datePickerDialog.show(timeInMillis)
        }
    }

    override fun onDateSelected(timestamp: Long) {
        timeInMillis = timestamp
        updateUI(true)
    }

    fun selectNextDate() {
        val newTime = hasNextDate()
        if (newTime != 0L) {
            setSelectedDate(newTime, informListener = true)
        }
    }

    // Returns the next day's time, or 0 if it may not be selected
    fun hasNextDate(): Long {
        // 86400000 ms is one day. Forward moves are allowed in future-only mode, and in past-only
        // mode only while the new time is at or before the end of today; with neither flag this
        // returns 0.
        val newTime = timeInMillis + 86400000L
        if (!showFutureDates && !(showPastDates && newTime <= DateTimeUtils.getEndOfDay(System.currentTimeMillis()))) {
            return 0L
        }
        return newTime
    }

    fun selectPreviousDate() {
        val newTime = hasPreviousDate()
        if (newTime != 0L) {
            setSelectedDate(newTime, informListener = true)
        }
    }

    // Returns the previous day's time, or 0 if it may not be selected
    fun hasPreviousDate(): Long {
        val newTime = timeInMillis - 86400000L
        // Backward moves are allowed in past-only mode, and in future-only mode only while the new
        // time is not before the start of today; with neither flag this returns 0.
        if (!showPastDates && !(showFutureDates && newTime >= DateTimeUtils.getStartOfDay(System.currentTimeMillis()))) {
            return 0L
        }
        return newTime
    }

    fun hideDrawables() {
        // Both branches make the same call, which clears all four compound drawables.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Receives the timestamp together with the text as formatted for display.
     */
    interface DateSelectionListener {
        fun onDateSelected(timestamp: Long, date: String)
    }
}
