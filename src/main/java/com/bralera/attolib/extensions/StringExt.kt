/*
 * String formatting and validation helpers built on Android Patterns matchers and plain text
 * replacement. The phone and mobile checks reject anything shorter than ten characters before
 * Patterns.PHONE is tried.
 */
package com.bralera.attolib.extensions

import android.util.Patterns

import java.net.URLEncoder
import java.util.Locale

fun String.toCamelCase(): String {
    return if (this.length > 1) {
        // Uppercases the first character and lowercases the rest, so "hELLO" becomes "Hello".
        this[0].toUpperCase().toString() + this.substring(1).toLowerCase(Locale.getDefault())
    } else {
        this.toUpperCase(Locale.getDefault())
    }
}

fun commaSeparated(vararg args: Any?): String {
    val sb = StringBuilder()
    args.forEach {
        if (it != null) {
            // The separator is added only once the builder has content, so null arguments leave no
            // stray commas: (" a", null, 3) gives "a, 3".
            if (sb.isNotBlank())
                sb.append(", ")
            sb.append(it.toString().trim())
        }
    }
    return sb.toString().trim()
}

// VALIDATIONS

fun String.isValidWebLink(): Boolean {
    return Patterns.WEB_URL.matcher(this).matches()
}

fun String.isValidMobile(): Boolean {
    if (length < 10) return false

    return Patterns.PHONE.matcher(this).matches()
}

fun String.isValidMail(): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String.isValidPhone(): Boolean {
    if (length < 10) return false

    return Patterns.PHONE.matcher(this).matches()
}

fun String?.decodeExtraChars(): String {
    // A null receiver gives "". Only the exact lowercase doctype tag is removed, along with all
    // newlines, carriage returns and double quotes.
    return this?.replace("<!doctype html>", "")
        ?.replace("\n", "")
        ?.replace("\r", "")
        ?.replace("\"", "")
        ?:""
}

fun String?.toViewableFileUrl(): String {
    // A null receiver is encoded as an empty string. Encoding keeps the file URL's own ? and &
    // characters from splitting the outer query.
    return """https://docs.google.com/viewer?print=false&embedded=true&url=${URLEncoder.encode(this.orEmpty(), "UTF-8")}"""
}
