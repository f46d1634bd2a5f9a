/*
 * Builds and renders a month grid of day cells for a RecyclerView, padded with inactive days from
 * the neighbouring months so every row holds seven days starting on Sunday. setTimeStamp fills the
 * shared dayList and has to run before the grid shows anything. updateSelection and
 * updatePresenceData then change flags in place on entries matched by date alone, through Day's
 * equals. Each RowHolder reads its Day from dayList when bound, styles the cell from its flags and
 * sends taps on active cells to the DaySelectionListener.
 */
package com.bralera.attolib.customviews.adapters

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.DateTimeUtils
import com.bralera.attolib.R

import java.util.Calendar

import kotlinx.android.synthetic.main.grid_calendar_cell_view.view.*

class GridCalendarDayAdapter(val listener: DaySelectionListener) :
    RecyclerView.Adapter<GridCalendarDayAdapter.RowHolder>() {

    // Holds the cells in display order: leading padding, the month's days, then trailing padding.
    // After setTimeStamp its size is always a multiple of seven.
    private val dayList = mutableListOf<Day>()

    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            val day = dayList[adapterPosition]

            itemView.dateTV.text = "${day.day}"

            itemView.presenceIM.isEnabled = day.present == Presence.PRESENT
            // Holders are recycled, so the icon is hidden first and each branch below only turns
            // it back on; every branch likewise sets both text colour and background.
            itemView.presenceIM.visibility = View.INVISIBLE

            //set selected data
            if (day.selected) {
                // Selection wins over today, so a selected today cell gets the selected styling.
                // The presence icon shows only on active, non-holiday days marked PRESENT.
                itemView.dateTV.setTextColor(
                    AndroidUtils.getColorValue(itemView.context, R.color.colorWhite)
                )
                itemView.dateTV.setBackgroundResource(R.drawable.circle_date_selected_bg)
                if (!day.isHoliday) {
                    if (day.active && day.present == Presence.PRESENT) {
                        itemView.presenceIM.visibility = View.VISIBLE
                    }
                }
            }
            //set date bg
            else if (day.isToday) {
                // Today keeps its ring background, and its text takes the holiday colour when it
                // falls on a weekend.
                itemView.dateTV.setTextColor(
                    if (day.isHoliday)
                        AndroidUtils.getColorValue(itemView.context, R.color.colorPrimaryDark)
                    else
                        AndroidUtils.getColorValue(itemView.context, R.color.primaryTextColor)
                )
                itemView.dateTV.setBackgroundResource(R.drawable.circle_today_bg)
                if (!day.isHoliday) {
                    if (day.active && day.present == Presence.PRESENT) {
                        itemView.presenceIM.visibility = View.VISIBLE
                    }
                }
            } else {
                // Plain days clear any background a recycled view may still carry from a selected
                // or today cell; the API check picks the setter available on older platforms.
                if (day.isHoliday) {
                    itemView.dateTV.setTextColor(
                        AndroidUtils.getColorValue(itemView.context, R.color.colorPrimaryDark)
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        itemView.dateTV.background = null
                    } else {
                        itemView.dateTV.setBackgroundDrawable(null)
                    }
                } else {
                    itemView.dateTV.setTextColor(
                        AndroidUtils.getColorValue(itemView.context, R.color.primaryTextColor)
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        itemView.dateTV.background = null
                    } else {
                        itemView.dateTV.setBackgroundDrawable(null)
                    }

                    // Only weekday cells reach this check, so weekend cells never show the icon
                    // here.
                    if (day.active && day.present == Presence.PRESENT) {
                        itemView.presenceIM.visibility = View.VISIBLE
                    }
                }
            }
            // Padding cells from neighbouring months are dimmed to 40% opacity and lose their
            // click listener, so only days of the shown month reach onDateSelected.
            if (day.active) {
                itemView.alpha = 1f
                itemView.setOnClickListener {
                    listener.onDateSelected(day)
                }
            } else {
                itemView.alpha = 0.4f
                itemView.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.grid_calendar_cell_view, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount() = dayList.size

    // Rebuilds the grid for the month containing timeInMillis, which defaults to the current time.
    // Moving to the 1st of the month lets DAY_OF_WEEK below give the weekday that the first row
    // must be padded to.
    fun setTimeStamp(timeInMillis: Long = System.currentTimeMillis()) {
        dayList.clear()
        // The list is emptied and the RecyclerView told so before refilling; a second notify at
        // the end follows once the full grid exists.
        notifyDataSetChanged()
        val cal = DateTimeUtils.getCalendar()
        cal.timeInMillis = timeInMillis
        cal[Calendar.DAY_OF_MONTH] = 1

        val maxDays = cal.getActualMaximum(Calendar.DATE)
        val calendarYear = cal[Calendar.YEAR]
        val calendarMonth = cal[Calendar.MONTH]

        (1..maxDays).forEach {
            // Each day of the month is active by default, and Saturdays and Sundays are flagged as
            // holidays. A 30-day month yields 30 entries before padding.
            dayList.add(
                Day(
                    day = it,
                    month = calendarMonth,
                    year = calendarYear,
                    isToday = DateTimeUtils.isToday(it, calendarMonth, calendarYear),
                    isHoliday = DateTimeUtils.getDay(it, calendarMonth, calendarYear) == Calendar.SUNDAY
                            || DateTimeUtils.getDay(
                        it,
                        calendarMonth,
                        calendarYear
                    ) == Calendar.SATURDAY
                )
            )
        }


        //find out the what day of week first day is
        val startWeekDay: Int = cal[Calendar.DAY_OF_WEEK]
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so startWeekDay - 1 cells are needed
        // before the 1st. A month starting on Wednesday (4) gets three.
        if (startWeekDay != 1) {
            val beforeCal = DateTimeUtils.getCalendar()
            beforeCal.timeInMillis = cal.timeInMillis
            // roll moves to the previous month without touching the year, so the year for these
            // cells is worked out separately below.
            beforeCal.roll(Calendar.MONTH, false)
            beforeCal[Calendar.DAY_OF_MONTH] = beforeCal.getActualMaximum(Calendar.DATE)
            var d = beforeCal.getActualMaximum(Calendar.DATE)
            val year = if (calendarMonth == Calendar.JANUARY) calendarYear - 1 else calendarYear
            val month = beforeCal[Calendar.MONTH]

            var count = 1
            // Days are inserted at index 0, counting down from the previous month's last day, so
            // they end in ascending order. With a 30-day previous month and start day 4, the row
            // begins 28, 29, 30.
            while (count != startWeekDay) {
                dayList.add(
                    0,
                    Day(
                        day = d,
                        month = month,
                        year = year,
                        active = false
                    )
                )
                d--
                count++
            }
        }


        //find out the what day of week last day is
        cal[Calendar.DAY_OF_MONTH] = maxDays
        val lastWeekDay: Int = cal[Calendar.DAY_OF_WEEK]
        // A month ending on Saturday (7) needs no trailing cells. Otherwise 7 - lastWeekDay days
        // of the next month are appended, numbered from 1; a Tuesday (3) end adds 1 to 4.
        if (lastWeekDay != 7) {
            val afterCal = DateTimeUtils.getCalendar()
            afterCal.timeInMillis = cal.timeInMillis
            afterCal.roll(Calendar.MONTH, true)
            afterCal[Calendar.DAY_OF_MONTH] = 1
            // roll does not carry into the year, so December rolls to January of the same year and
            // the year is raised here instead.
            val year = if (calendarMonth == Calendar.DECEMBER) calendarYear + 1 else calendarYear
            val month = afterCal[Calendar.MONTH]
            var count = 0
            while (count != 7 - lastWeekDay) {
                count++
                dayList.add(
                    Day(
                        day = count,
                        month = month,
                        year = year,
                        active = false
                    )
                )
            }

        }
        notifyDataSetChanged()
    }

    // Matches by date through Day.equals. It clears the flag on any other selected entry, sets it
    // on the match and refreshes only those rows. A date not in the list just clears the old
    // selection.
    fun updateSelection(day: Day) {
        dayList.forEachIndexed { i, item ->
            if (item.selected && item != day) {
                dayList[i].selected = false
                notifyItemChanged(i)
            } else if (item == day) {
                dayList[i].selected = true
                notifyItemChanged(i)
            }
        }
    }

    // Copies only the presence value from each incoming Day onto the entry with the same date.
    // Dates outside the current grid are ignored.
    fun updatePresenceData(list: List<Day>) {
        list.forEach {
            if (dayList.contains(it)) {
                dayList[dayList.indexOf(it)].present = it.present
            }
        }
        notifyDataSetChanged()
    }

    interface DaySelectionListener {
        fun onDateSelected(day: Day)
    }

    // Cell model whose date fields are fixed, while selected and present are changed in place by
    // the adapter's update methods. month holds the zero-based Calendar.MONTH value.
    data class Day(
        val day: Int,
        val month: Int,
        val year: Int,
        var selected: Boolean = false,
        val active: Boolean = true,
        var present: Presence = Presence.NONE,
        val isHoliday: Boolean = false,
        val isToday: Boolean = false
    ) {
        /**
         * Equality and hash use only day, month and year. A Day built elsewhere with different
         * flags still finds its grid entry through contains, indexOf and ==.
         */
        override fun hashCode(): Int {
            var result = day
            result = 31 * result + month
            result = 31 * result + year
            return result
        }

        override fun equals(other: Any?): Boolean {
            return other is Day && day == other.day && month == other.month && year == other.year
        }
    }

    enum class Presence { NONE, ABSENT, PRESENT }
}
