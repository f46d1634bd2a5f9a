/*
 * A clickable text view that stores a time as epoch milliseconds and shows it formatted. A click
 * opens a TimePickerDialog seeded with the stored value, and the dialog calls back onTimeSelected,
 * which stores the new value and refreshes the text. Zero means no time: the text is cleared and
 * the tag set to 0L. Only times picked in the dialog notify TimeSelectionListener; setSelectedTime
 * updates silently.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.getDateTimeString
import com.bralera.attolib.customviews.dialogs.TimePickerDialog
import com.bralera.attolib.extensions.hasNoInput

class TimePickerTextView : TextView, View.OnClickListener,
    TimePickerDialog.TimeSelectionListener {

    var timeSelectionListener: TimeSelectionListener? = null
    /**
     * Zero means unset; the tag mirrors this value after each updateUI.
     */
    private var timeInMillis: Long = 0
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * Null until set; updateUI falls back to DateTimeUtils.FHHMMAM on first display and keeps it
     * from then on.
     */
    private var timeFormat: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun setTimeFormat(timeFormat: String) {
        this.timeFormat = timeFormat
    }

    init {
        initData()
    }

    private fun initData() {
        timePickerDialog = TimePickerDialog(context, this)
        isClickable = true
        gravity = Gravity.CENTER_VERTICAL
        hint = "Select Time"
        setOnClickListener(this)
    }

    fun setSelectedTime(dateInTimestamp: Long, defaultItem: String? = null) {
        timeInMillis = dateInTimestamp
        defaultItem?.let { hint = it }
        updateUI(false)
    }

    /**
     * If the string cannot be parsed, the current system time is stored instead of clearing the
     * view.
     */
    fun setSelectedTime(time: String, timeFormat: String, defaultItem: String? = null) {
        DateTimeUtils.getTimeInMillis(time, timeFormat).let { data ->
            if (data == null)
                setSelectedTime(System.currentTimeMillis(), defaultItem)
            else
                setSelectedTime(data, defaultItem)
        }
    }

    /**
     * Returns an empty string when formatting yields null.
     */
    fun getSelectedTime(timeFormat: String): String {
        return timeInMillis.getDateTimeString(timeFormat) ?: ""
    }

    fun getSelectedTime() = timeInMillis

    /**
     * True when a time is stored, or when hasNoInput reports that the text holds something.
     */
    fun isValidTime(): Boolean {
        if (timeInMillis != 0L || !hasNoInput())
            return true
        return false
    }

    /**
     * A stored value of 0 clears the view without notifying, even when notify is true.
     */
    private fun updateUI(notify: Boolean) {
        if (timeInMillis == 0L) {
            text = null
            tag = 0L
        } else {
            if (timeFormat == null)
                timeFormat = DateTimeUtils.FHHMMAM
            text = timeInMillis.getDateTimeString(timeFormat)
            tag = timeInMillis
            if (notify)
                timeSelectionListener?.onTimeSelected(timeInMillis, text.toString())
        }
    }

    // Clicks are always handled by this view itself.
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(this)
    }

    /**
     * The dialog opens on the stored value, which may be 0 when nothing has been set.
     */
    override fun onClick(v: View) {
        timePickerDialog?.show(timeInMillis)
    }


    override fun onTimeSelected(timeInMillis: Long) {
        this.timeInMillis = timeInMillis
        updateUI(true)
    }

    interface TimeSelectionListener {
        fun onTimeSelected(timestamp: Long, time: String)
    }
}
