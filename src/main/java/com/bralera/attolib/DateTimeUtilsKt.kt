/*
 * Nullable extension functions that format epoch milliseconds with a pattern and re-format date
 * strings from one pattern to another, returning null on any null input or failed parse.
 */
@file:JvmName("DateTimeUtilsKt")

package com.bralera.attolib

import java.text.SimpleDateFormat
import java.util.Locale

fun Long?.getDateTimeString(pattern: String?): String? {
    if (this == null || pattern == null)
        return null
    return  SimpleDateFormat(pattern, Locale.US).format(this)
}

fun String?.convertDateTimeString(inPattern: String, outPattern: String): String? {
    if (this == null)
        return null
    val timeInMillis = DateTimeUtils.getTimeInMillis(this, inPattern)
    return timeInMillis.getDateTimeString(outPattern)
}
