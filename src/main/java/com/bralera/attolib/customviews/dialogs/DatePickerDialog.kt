/*
 * Shows a DatePicker in an AlertDialog and passes the chosen date to a DateSelectionListener as
 * epoch milliseconds. The public show variants only work out the allowed bounds and call the
 * private show, which builds the picker, applies the bounds, preselects a date and wires the
 * buttons. A bound of 0 means no limit. No new dialog opens while the previous one is visible.
 */
package com.bralera.attolib.customviews.dialogs

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.R
import java.util.Calendar

class DatePickerDialog {

    private var context: Context? = null
    private var dialog: AlertDialog? = null
    private var dateSelectionListener: DateSelectionListener? = null
    /**
     * Mode codes for the private show; only allDates changes behaviour there, by skipping the
     * bound setup.
     */
    private val allDates = 0
    private val pastDates = 1
    private val futureDates = 2
    private val rangeDates = 3
    var showClearSelection = false

    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, dateSelectionListener: DateSelectionListener) {
        this.context = context
        this.dateSelectionListener = dateSelectionListener
    }

    fun show(timeInMillis: Long?) {
        show(timeInMillis, allDates, startTime = 0, endTime = 0)
    }

    fun showPastDatesOnly(timeInMillis: Long?) {
        val calendar = Calendar.getInstance()
        // The upper bound is today at 23:59:59, so any day up to and including today can be
        // picked, with no lower bound.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            23, 59, 59
        )
        show(timeInMillis, pastDates, 0, calendar.timeInMillis)
    }

    fun showFutureDatesOnly(timeInMillis: Long? = DateTimeUtils.getStartOfDay()) {
        val calendar = Calendar.getInstance()
        // The lower bound is today at 00:00:00, so today stays selectable.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            0, 0, 0
        )
        show(timeInMillis, futureDates, calendar.timeInMillis, 0)
    }

    fun showDateRange(timeInMillis: Long?, startTime: Long?, endTime: Long?) {
        // A null bound becomes 0, leaving that side of the range open.
        show(timeInMillis, rangeDates, startTime ?: 0L, endTime ?: 0L)
    }

    private fun show(timeInMillis: Long?, type: Int, startTime: Long, endTime: Long) {
        if (dialog != null && dialog!!.isShowing) return
        // Both constructors set context, so it is non-null here.
        val cxt = context!!
        val builder = AlertDialog.Builder(cxt, R.style.AppTheme_Dialog)
        // The layout's root view must be a DatePicker or this cast throws.
        val view = LayoutInflater.from(cxt).inflate(R.layout.dialog_date_picker, null) as DatePicker
        builder.setView(view)

        if (type != allDates) {
            try {
                if (startTime != 0L) view.minDate = startTime
                if (endTime != 0L) view.maxDate = endTime
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (timeInMillis != null && timeInMillis != 0L) {
            try {
                // Preselection happens only when the date lies after the minimum; otherwise the
                // picker keeps its default date.
                if (timeInMillis > view.minDate) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = timeInMillis
                    view.init(
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), null
                    )

                    Log.d("DatePickerDialog",
                        "Year: ${calendar.get(Calendar.YEAR)}\nMonth: ${calendar.get(Calendar.MONTH)}" +
                            "\nDay: ${calendar.get(Calendar.DAY_OF_MONTH)}"
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        builder.setPositiveButton("Ok") { _, _ ->
            val calendar = Calendar.getInstance()
            // Only year, month and day are set, so the time of day stays at the current clock
            // time: picking 5 March at 14:30 yields 5 March 14:30.
            calendar.set(view.year, view.month, view.dayOfMonth)
            dateSelectionListener?.onDateSelected(calendar.timeInMillis)
        }

        // Clear reports 0 instead of a date.
        if (showClearSelection) builder.setNeutralButton("Clear") { _, _ ->
            dateSelectionListener?.onDateSelected(0)
        }

        builder.setNegativeButton("Cancel") { _, _ ->

        }


        dialog = builder.create()
        // Removing the title must happen before show.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()

    }

    interface DateSelectionListener {
        fun onDateSelected(timeInMillis: Long)
    }
}
