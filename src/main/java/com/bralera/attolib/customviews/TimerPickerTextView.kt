/*
 * A clickable text view that holds a duration in milliseconds, shows it as hours, minutes and
 * seconds, and lets the user change it through a picker dialog or step methods. Assigning
 * timeInMillis directly only redraws the text. incrementBy, decrementBty and a dialog selection
 * also report the new value to timeSelectionListener. The dialog is built on the first click and
 * is then reopened with the current value and the last step size.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.bralera.attolib.customviews.dialogs.TimerPickerDialog

class TimerPickerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), View.OnClickListener, TimerPickerDialog.TimeSelectionListener {

    enum class TimeFormat {
        H_M_S, HHMMSS
    }

    interface TimeSelectionListener {
        fun onTimeSelected(timestamp: Long)
    }

    /**
     * Built lazily on the first click, so the constructor receives the values current at that
     * moment; each later show passes them in again.
     */
    private val timerPickerDialog: TimerPickerDialog by lazy {
        TimerPickerDialog(context, this, timeInMillis, timeInterval)
    }

    var timeFormat: TimeFormat = TimeFormat.HHMMSS

    /**
     * Holds the step size last used by incrementBy or decrementBty, and passes it to the dialog on
     * every show.
     */
    private var timeInterval: Long = 1000L

    var timeSelectionListener: TimeSelectionListener? = null

    init {
        gravity = Gravity.CENTER
        hint = "00:00:00"
        updateUI(false)
        setOnClickListener(this)
    }

    var timeInMillis: Long = 0
        set(value) {
            field = value
            updateUI(false)
        }

    fun isValidTime() = timeInMillis != 0L

    private fun updateUI(notify: Boolean = false) {
        text = TimerPickerTextView.getDisplayTime(timeInMillis, timeFormat)
        notify(notify)
    }

    private fun notify(notify: Boolean = false) {
        if(notify){
            timeSelectionListener?.onTimeSelected(timeInMillis)
        }
    }

    fun incrementBy(durationInMillis: Long = 5000L) {
        this.timeInterval = durationInMillis
        timeInMillis += durationInMillis
        updateUI(true)
    }

    fun decrementBty(durationInMillis: Long = 5000L) {
        this.timeInterval = durationInMillis
        // Clamps at zero: 3000 ms with a 5000 ms step gives 0, not -2000.
        timeInMillis = if(timeInMillis <= durationInMillis) 0 else timeInMillis - durationInMillis
        updateUI(true)
    }

    // Clicks always open the picker dialog; any other listener is ignored.
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        timerPickerDialog.show(timeInMillis, timeInterval)
    }

    override fun onTimeSelected(timestamp: Long) {
        timeInMillis = timestamp
        updateUI(true)
    }

    companion object {
        fun getDisplayTime(timeInMillis: Long, timeFormat: TimeFormat = TimeFormat.H_M_S): String {
            // Hours do not wrap at 24: 90061000 ms gives 25 h, 1 m and 1 s, which HHMMSS shows as
            // "25:01:01".
            val hours = timeInMillis / 3600000L
            val minutes = (timeInMillis % 3600000L) / 60000L
            val seconds = (timeInMillis % 60000L) / 1000L

            return StringBuilder().apply {
                append(getTwoDigitRoundedNo(hours))
                when(timeFormat) {
                    TimeFormat.H_M_S -> append(" h ")
                    else -> append(":")
                }
                append(getTwoDigitRoundedNo(minutes))
                when(timeFormat) {
                    TimeFormat.H_M_S -> append(" m ")
                    else -> append(":")
                }
                append(getTwoDigitRoundedNo(seconds))
                // The final trim removes the space after "s", which gives strings like "00 h 05 m
                // 30 s".
                when(timeFormat) {
                    TimeFormat.H_M_S -> append( " s ")
                    else -> append("")
                }
            }.toString().trim()
        }

        /**
         * Pads only single digits, so 100 or more hours print in full.
         */
        private fun getTwoDigitRoundedNo(no: Long) = if(no < 10) "0${no}" else no.toString()
    }
}
