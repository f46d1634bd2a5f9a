/*
 * TextView and EditText helpers for colors, string resources, input checks and HTML text. Every
 * input check reads trimmedValue, so leading and trailing whitespace never counts as input and is
 * stripped before validation. The EditText validators forward to the String versions.
 */
package com.bralera.attolib.extensions

import android.os.Build
import android.text.Html
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes

import com.bralera.attolib.AndroidUtils

private fun TextView.setFont(@FontRes font: Int) {
    context.getTypeface(font)
}

fun TextView?.setTextColorRes(@ColorRes colorRes: Int) {
    if (this != null) {
        // Resolves the resource id to an actual color value, because setTextColor expects a color,
        // not an id.
        val colorResValue = AndroidUtils.getColorValue(context, colorRes)
        setTextColor(colorResValue)
    }
}

fun TextView.setTextStringRes(@StringRes res: Int) {
    text = context.getString(res)
}

fun TextView.getValue(): String {
    return this.text.toString()
}

fun TextView.trimmedValue(): String {
    return this.getValue().trim()
}


fun TextView.hasNoInput(): Boolean {
    // Text made only of whitespace, such as "   ", counts as no input.
    return this.trimmedValue().isBlank()
}


fun TextView.hasInput(): Boolean {
    return !this.hasNoInput()
}

fun EditText.isValidMobile(): Boolean {
    return this.trimmedValue().isValidMobile()
}

fun EditText.isValidPhone(): Boolean {
    // Applies the same ten-character minimum as the String version, measured after trimming.
    if (this.trimmedValue().length < 10) return false
    return this.trimmedValue().isValidPhone()
}

fun EditText.isValidMail(): Boolean {
    return this.trimmedValue().isValidMail()
}

fun EditText.isValidWebLink(): Boolean {
    return this.trimmedValue().isValidWebLink()
}

fun TextView.setHtmlText(htmlText: String?) {
    // API 24 and later use the overload that takes flags, with compact mode. Older versions use
    // the deprecated single-argument form. Null text renders as empty.
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(htmlText ?: "", Html.FROM_HTML_MODE_COMPACT)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(htmlText ?: "")
    }
}
