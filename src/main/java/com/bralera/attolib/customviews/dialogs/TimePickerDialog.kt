/*
 * Shows a TimePicker in an untitled AlertDialog and reports the chosen hour and minute on today's
 * date as epoch milliseconds. show seeds the picker, a change listener copies every edit into the
 * hourOfDay and minute fields, and the Ok button turns those fields into a timestamp for the
 * listener.
 */
package com.bralera.attolib.customviews.dialogs

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.Window
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog

import com.bralera.attolib.R

import java.util.Calendar

class TimePickerDialog(private var context: Context) {
    private var dialog: AlertDialog? = null
    /**
     * Set only by the secondary constructor; without it, Ok computes the time but notifies nobody.
     */
    private var timeSelectionListener: TimeSelectionListener? = null
    private var hourOfDay = 0
    private var minute = 0

    interface TimeSelectionListener {
        fun onTimeSelected(timeInMillis: Long)
    }

    constructor(context: Context, timeSelectionListener: TimeSelectionListener) : this(context = context) {
        this.timeSelectionListener = timeSelectionListener
    }

    fun show(timeInMillis: Long) {
        if (dialog != null && dialog?.isShowing!!) return
        val adb = AlertDialog.Builder(context, R.style.AppTheme_Dialog)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null) as TimePicker
        adb.setView(dialogView)
        // The hour and minute setters on TimePicker exist from API 23, so only there is the passed
        // time loaded into the picker; below that, the fields take the current clock time.
        Calendar.getInstance().let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                it.timeInMillis = timeInMillis
                hourOfDay = it.get(Calendar.HOUR_OF_DAY)
                minute = it.get(Calendar.MINUTE)
                dialogView.hour = hourOfDay
                dialogView.minute = minute
            } else {
                hourOfDay = it.get(Calendar.HOUR_OF_DAY)
                minute = it.get(Calendar.MINUTE)
            }
        }

        dialogView.setOnTimeChangedListener { _, hourOfDay, minute ->
            this.hourOfDay = hourOfDay
           this.minute = minute
        }
        adb.setPositiveButton("Ok") { _, _ ->
            Calendar.getInstance().apply {
                // Keeps today's date and replaces the time, so picking 14 and 30 gives today at
                // 14:30:00.
                this.set(get(Calendar.YEAR),get(Calendar.MONTH),get(Calendar.DAY_OF_MONTH),hourOfDay,minute,0)
                timeSelectionListener?.onTimeSelected(timeInMillis = this.timeInMillis)
            }
        }
        adb.setNegativeButton("Cancel") { dialog, which -> }
        dialog = adb.create()
        // The title feature is requested before show, since a window feature has to be set before
        // the dialog's content is created.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.show()
    }
}
