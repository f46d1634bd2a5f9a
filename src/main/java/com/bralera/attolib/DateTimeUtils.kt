/*
 * Date helpers built on java.util.Calendar in the default time zone. getCalendar starts from a
 * given or current instant and overwrites only the fields passed, and the day bounds, year, month,
 * weekday and month-list helpers all derive from it. String parsing and formatting use
 * SimpleDateFormat with Locale.US.
 */
package com.bralera.attolib

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

object DateTimeUtils {
    const val FDDMMMYYYY: String = "dd MMM yyyy"
    const val FHHMMAM = "hh:mm a"

    fun getCalendar(
        timeInMillis: Long? = null,
        day: Int? = null,
        month: Int? = null,
        year: Int? = null,
        hour: Int? = null,
        minute: Int? = null,
        second: Int? = null,
        millisecond: Int? = null,
    ): Calendar {
        // Fields are set after the instant, so unset fields keep that instant's values; month is
        // zero-based as in Calendar, so month = 0 is January.
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeInMillis ?: System.currentTimeMillis()
        day?.let { cal.set(Calendar.DAY_OF_MONTH, it) }
        month?.let { cal.set(Calendar.MONTH, it) }
        year?.let { cal.set(Calendar.YEAR, it) }
        hour?.let { cal.set(Calendar.HOUR_OF_DAY, it) }
        minute?.let { cal.set(Calendar.MINUTE, it) }
        second?.let { cal.set(Calendar.SECOND, it) }
        millisecond?.let { cal.set(Calendar.MILLISECOND, it) }
        return cal
    }

    fun getTimeInMillis(
        timeInMillis: Long? = null,
        day: Int? = null,
        month: Int? = null,
        year: Int? = null,
        hour: Int? = null,
        minute: Int? = null,
        second: Int? = null,
        millisecond: Int? = null,
    ): Long {
        return getCalendar(timeInMillis, day, month, year, hour, minute, second, millisecond).timeInMillis
    }

    fun getTimeInMillis(dateTime: String, pattern: String): Long? {
        return try {
            val sdf = SimpleDateFormat(pattern, Locale.US)
            val d = sdf.parse(dateTime)
            d?.time
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getStartOfDay(timeInMillis: Long = System.currentTimeMillis())
    = getTimeInMillis(timeInMillis, hour = 0, minute = 0, second = 0, millisecond = 0)

    fun getEndOfDay(timeInMillis: Long)
    = getTimeInMillis(timeInMillis, hour = 23, minute = 59, second = 59, millisecond = 999)

    fun getYear(timeInMillis: Long = System.currentTimeMillis())
    = getCalendar(timeInMillis)[Calendar.YEAR]

    fun getMonthList(year: Int, toTimestamp: Long = System.currentTimeMillis(), dateTimeFormat: String): ArrayList<String> {
        val monthList = arrayListOf<String>()
        val monthFormat = SimpleDateFormat(dateTimeFormat, Locale.US)
        // day = 1 keeps each later month change from rolling over, for example from the 31st into
        // a 30-day month.
        val cal = DateTimeUtils.getCalendar(day = 1, year = year)
        // When year matches toTimestamp's year, the count comes from today's month: in May (MONTH
        // 4) the list runs January to May, five entries; any other year gets all twelve.
        var numberOfMonths = (cal[Calendar.MONTH] + 1)
        if(year != getYear(toTimestamp)){
            numberOfMonths = 12
        }
        for(i in 0 until numberOfMonths){
            cal[Calendar.MONTH] = i
            monthList.add(monthFormat.format(cal.time))
        }
        return monthList
    }

    fun getMonth(timeInMillis: Long = System.currentTimeMillis())
            = getCalendar(timeInMillis)[Calendar.MONTH] + 1

    fun isToday(timeInMillis: Long)
            = getStartOfDay(timeInMillis) == getStartOfDay()

    fun isToday(day: Int, month: Int, year: Int)
            = isToday(getCalendar(day = day, month = month, year = year).timeInMillis)

    fun getDay(day: Int, month: Int, year: Int)
            = getCalendar(day = day, month = month, year = year)[Calendar.DAY_OF_WEEK]
}
