/*
 * A TextView that shows a month and year and opens a picker dialog with month and year spinners
 * when clicked. The years run from 2019 to the current year, and each year has month names built
 * by DateTimeUtils in the format in dateTimeFormat. monthSelected and yearSelected hold the state,
 * which setSelection, the next and previous methods and the dialog's OK button all change. Each
 * change goes through updateUI, which redraws the text and, when asked, tells
 * monthYearSelectionListener.
 */
package com.bralera.attolib.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.getDateTimeString
import com.bralera.attolib.R

import kotlinx.android.synthetic.main.dialog_month_year_picker.view.*

class MonthYearSelectionSpinner : TextView, View.OnClickListener {

    private var dateTimeFormat: String = "MMMM"

    // This is a 0-based index into the chosen year's month list, and -1 means nothing is chosen.
    private var monthSelected: Int = -1
    private var yearSelected: Int = 2019

    private val yearList: ArrayList<Int> = ArrayList()
    // This maps each year in yearList to its month names and is filled only in initData.
    private val yearMonthMap: HashMap<Int, ArrayList<String>> = HashMap()

    private var dialog: AlertDialog? = null

    var monthYearSelectionListener: MonthYearSelectionListener? = null

    constructor(context: Context) : super(context) {
        initData()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initData()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initData()
    }

    // A year that is not in the map, such as the 0 that the dialog falls back to, gets an empty
    // list.
    private fun getMonthList(year: Int = yearSelected): ArrayList<String> {
        return if (yearMonthMap.containsKey(year))
            yearMonthMap[year] ?: arrayListOf()
        else arrayListOf()
    }

    // This stores the format and redraws the text, but it does not rebuild the month names already
    // in yearMonthMap.
    fun setDateFormat(dateTimeFormat: String) {
        this.dateTimeFormat = dateTimeFormat
        updateUI()
    }

    // The constructors call this. The listener is still null at that point, so the notifying reset
    // does not call back.
    private fun initData() {
        yearList.clear()

        // one entry per year from 2019 up to the current year
        for (year in 2019..DateTimeUtils.getYear()) {
            yearList.add(year)
            yearMonthMap[year] = DateTimeUtils.getMonthList(year, dateTimeFormat = dateTimeFormat)
        }

        isClickable = true
        setOnClickListener(this)
        reset()
    }

    private fun reset() {
        setSelection(System.currentTimeMillis(), true)
    }

    // The label, when given, becomes the hint, which the dialog later uses as its title.
    private fun setSelection(
        month: Int, year: Int,
        notify: Boolean = false, label: String? = null
    ) {
        monthSelected = month
        yearSelected = year
        label?.let {
            setHint(it)
        }
        updateUI(notify)
    }

    fun setSelection(
        timeInMillis: Long = System.currentTimeMillis(),
        notify: Boolean = false, label: String? = null
    ) {
        // One is subtracted from the DateTimeUtils month so the value can index the month lists.
        setSelection(
            DateTimeUtils.getMonth(timeInMillis) - 1,
            DateTimeUtils.getYear(timeInMillis),
            notify, label
        )
    }

    fun moveToNextMonth() {
        // Within a year, the next month exists only if the year's list is long enough. For
        // example, if the list has 5 names and month 4 is chosen, then 5 > 5 is false and nothing
        // moves.
        if (0 <= monthSelected && 10 >= monthSelected) {
            if (getMonthList().size > monthSelected + 1) {
                setSelection(monthSelected + 1, yearSelected, true)
            }
        } else if (monthSelected == 11) {
            if (yearList.contains(yearSelected + 1)) {
                setSelection(0, yearSelected + 1, true)
            }
        }
    }

    // This uses the same checks as moveToNextMonth, so the two always agree.
    fun hasNextMonth(): Boolean {
        return if (0 <= monthSelected && 10 >= monthSelected) {
            getMonthList().size > monthSelected + 1
        } else if (monthSelected == 11) {
            yearList.contains(yearSelected + 1)
        } else false
    }

    fun moveToPrevMonth() {
        // Any month after January can step back within its year, but January needs the previous
        // year to be in yearList.
        if (1 <= monthSelected && 11 >= monthSelected) {
            setSelection(monthSelected - 1, yearSelected, true)
        } else if (monthSelected == 0) {
            if (yearList.contains(yearSelected - 1)) {
                setSelection(11, yearSelected - 1, true)
            }
        }
    }

    fun hasPrevMonth(): Boolean {
        return if (1 <= monthSelected && 11 >= monthSelected) true
        else if (monthSelected == 0) {
            yearList.contains(yearSelected - 1)
        } else false
    }

    private fun updateUI(callListener: Boolean = false) {
        val monthList = getMonthList()
        // If the index falls outside the list, the text is cleared and the listener is not called.
        // For example, month 7 in a year with 5 names gives no text.
        if (monthSelected == -1 || yearSelected == -1
            || monthSelected >= monthList.size
        ) {
            text = null
            tag = 0L
        } else {
            text =
                monthList[monthSelected] + " " + yearSelected
            if (callListener) monthYearSelectionListener?.onMonthYearSelected(
                monthSelected, yearSelected
            )
        }
    }

    // Whatever listener is passed in is ignored, and the view always stays its own click listener.
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(this)
    }

    override fun onClick(v: View) {

        when {
            // This stops a second dialog from opening while one is already showing.
            dialog?.isShowing == true -> return
            else -> {
                val builder = AlertDialog.Builder(
                    context ?: throw NullPointerException(),
                    R.style.AppTheme_Dialog
                )
                builder.setTitle(hint)

                val view = LayoutInflater.from(context).inflate(R.layout.dialog_month_year_picker, null)
                view.monthSPR.setItems(getMonthList())
                view.yearSPR.setItems(yearList)
                view.yearSPR.setItemSelectionListener(object : SingleSelectionSpinner.ItemSelectionListener {
                    override fun onItemSelected(position: Int, value: String) {
                        // reload the months of the chosen year, keeping the selected month if present
                        val selection = view.monthSPR.getSelectedItem() as? String
                        view.monthSPR.clearSelection()
                        view.monthSPR.setItems(getMonthList(value.toIntOrNull() ?: 0))
                        selection?.let {
                            view.monthSPR.setSelectedItem(selection)
                        }
                    }

                    override fun onNothingSelected() {
                    }
                })

                // The year is selected with the flag set to true, which may run the year listener
                // above and reload the months for that year.
                view.yearSPR.setSelectedItem(yearSelected as Any, true)

                // With no selection, this tries to select the current month's name, formatted with
                // dateTimeFormat.
                if (monthSelected == -1) view.monthSPR.setSelectedItem(
                    System.currentTimeMillis().getDateTimeString(
                        dateTimeFormat
                    ) ?: ""
                )
                else
                    view.monthSPR.setSelectedItem(monthSelected)

                builder.setView(view)
                builder.setPositiveButton(context.getString(R.string.ok)) { _, _ ->

                    setSelection(
                        view.monthSPR.getSelectedItemPostion().run {
                            if (this == -1) 0 else this
                        },
                        view.yearSPR.getSelectedItem() as? Int ?: 0,
                        true
                    )
                }

                builder.setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
                // The dialog is kept so that the check at the top of onClick can see whether it is
                // showing.
                dialog = builder.create()
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.show()
            }
        }
    }

    // The month given to the listener is 0-based, the same as monthSelected.
    interface MonthYearSelectionListener {
        fun onMonthYearSelected(month: Int, year: Int)
    }
}
