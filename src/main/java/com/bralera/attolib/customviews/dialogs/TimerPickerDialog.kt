/*
 * Shows a duration picker with hour, minute and second wheels whose step follows timeInterval, and
 * returns the chosen duration in milliseconds. show resets every wheel to just 0, then picks one
 * of three layouts by comparing the interval with an hour and a minute: hours only, hours and
 * minutes, or all three. Wheels left out of a layout keep their single 0 entry. Stepped wheels
 * hold labels through displayedValues, so their value is an index, and the Ok handler turns
 * indexes back into numbers before summing. The last confirmed duration and interval stay in the
 * instance fields.
 */
package com.bralera.attolib.customviews.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.Window

import androidx.appcompat.app.AlertDialog

import com.bralera.attolib.R

import kotlinx.android.synthetic.main.dialog_timer_picker.view.*

class TimerPickerDialog(val context: Context?,
                        var listener: TimeSelectionListener? = null,
                        var timeInMillis: Long = 0,
                        var timeInterval: Long = 1000) {
    private var dialog: AlertDialog? = null

    interface TimeSelectionListener {
        fun onTimeSelected(timestamp: Long)
    }

    fun show(timeInMillis: Long, timeInterval: Long = 1000) {
        // An open dialog blocks a second one, and a null context shows nothing.
        if (dialog != null && dialog?.isShowing!!) return
        context?.let {
            this.timeInMillis = timeInMillis
            this.timeInterval = timeInterval
            val adb = AlertDialog.Builder(it, R.style.AppTheme_Dialog)
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_timer_picker, null)
            // With every wheel at zero, a wheel that the chosen layout does not widen adds 0 to
            // the total.
            dialogView.hourPicker.minValue = 0
            dialogView.hourPicker.maxValue = 0
            dialogView.minPicker.minValue = 0
            dialogView.minPicker.maxValue = 0
            dialogView.secPicker.minValue = 0
            dialogView.secPicker.maxValue = 0
            val msInHour = 60 * 60 * 1000L
            val msInMinute = 60 * 1000L
            // Only an interval strictly above one hour lands here, so the step is at least 1;
            // exactly one hour falls to the minute layout, where it yields a single 0 minute
            // label.
            if (timeInterval > msInHour) {
                val interval = (timeInterval / msInHour).toInt()
                val hoursList = ArrayList<String>()
                var hour = 0
                // With a 2-hour interval the labels are 0, 2 and so on up to 24, which is 13
                // entries, so maxValue becomes 12.
                while(hour <= 24) {
                    hoursList.add(hour.toString())
                    hour += interval
                }
                dialogView.hourPicker.maxValue = hoursList.size-1
                dialogView.hourPicker.displayedValues = hoursList.toTypedArray()
                try {
                    // Converts hours to an index, rounding down to the step: 5 hours with a 2-hour
                    // step gives index 2, which is shown as 4.
                    dialogView.hourPicker.value = (timeInMillis / msInHour).toInt() / interval
                } catch ( e: Exception) {
                    e.printStackTrace()
                }
            } else if (timeInterval > msInMinute) {
                //show only hours and minute
                dialogView.hourPicker.maxValue = 24
                // The interval is above one minute, so the step is at least 1; a 15-minute
                // interval gives the labels 0, 15, 30 and 45.
                val interval = (timeInterval / msInMinute).toInt()
                val minList = ArrayList<String>()
                var min = 0
                while(min <= 59) {
                    minList.add(min.toString())
                    min += interval
                }
                dialogView.minPicker.maxValue = minList.size-1
                dialogView.minPicker.displayedValues = minList.toTypedArray()
                //calculate hours
                val hours = (timeInMillis/msInHour).toInt()
                // remaing Millis
                val remainingMillis = timeInMillis - hours*msInHour
                // calculate MInutes
                val minutes = (remainingMillis/msInMinute).toInt()
                // With a 15-minute step, 5,400,000 ms splits above into 1 hour and 30 minutes, so
                // the minute index is 30 / 15 = 2.
                try {
                    dialogView.hourPicker.value = hours
                    dialogView.minPicker.value = minutes / interval
                } catch ( e: Exception) {
                    e.printStackTrace()
                }
            } else {
                //show hours minutes and seconds
                dialogView.hourPicker.maxValue = 24
                dialogView.minPicker.maxValue = 59
                val msInSecond = 1000L
                // a step below one second would never advance the loop
                val interval = (timeInterval / msInSecond).toInt().coerceAtLeast(1)
                val secList = ArrayList<String>()
                var sec = 0
                while(sec <= 59) {
                    secList.add(sec.toString())
                    sec += interval
                }
                // The default interval of 1000 gives 60 second labels, so the highest index is 59.
                dialogView.secPicker.maxValue = secList.size-1
                dialogView.secPicker.displayedValues = secList.toTypedArray()
                //calculate hours
                val hours = (timeInMillis/(msInHour)).toInt()
                // remaing Millis
                val remainingMillis = timeInMillis - (hours*msInHour)
                // calculate MInutes
                val minutes = (remainingMillis/msInMinute).toInt()
                // remaing Millis
                val remainingMillis2 = remainingMillis - (minutes*msInMinute)
                // calculate Sencods
                val seconds = (remainingMillis2/msInSecond).toInt()
                // A failure while setting the positions is printed and does not stop the dialog
                // from opening; hours and minutes are plain values here, and only seconds are
                // divided by the step.
                try {
                    dialogView.hourPicker.value = hours
                    dialogView.minPicker.value = minutes
                    dialogView.secPicker.value = seconds / interval
                } catch ( e: Exception) {
                    e.printStackTrace()
                }
            }
            adb.setView(dialogView)
            adb.setPositiveButton("Ok") { _, _ ->
                // A picker that steps by the interval shows its values; its position is an index.
                val pickedHours = dialogView.hourPicker.run { displayedValues?.get(value)?.toInt() ?: value }
                val pickedMinutes = dialogView.minPicker.run { displayedValues?.get(value)?.toInt() ?: value }
                val pickedSeconds = dialogView.secPicker.run { displayedValues?.get(value)?.toInt() ?: value }

                // Built from the picked values. For example, 1, 2 and 5 give 3,725,000 ms. The
                // result is stored, so the instance keeps the last confirmed value.
                this.timeInMillis = pickedHours*msInHour + pickedMinutes*msInMinute + pickedSeconds * 1000L
                listener?.onTimeSelected(timestamp = this.timeInMillis)
            }
            adb.setNegativeButton("Cancel") { dialog, which -> }
            dialog = adb.create()
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.show()
        }

    }
}
