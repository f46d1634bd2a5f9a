/*
 * Context helpers for toasts and resource lookup. With a null receiver, the nullable versions
 * either return null or do nothing. getBitmap and getColorRes need a real context, and color
 * lookup goes through AndroidUtils.getColorValue.
 */
package com.bralera.attolib.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bralera.attolib.AndroidUtils
import com.bralera.attolib.R

fun Context?.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    this?.let {
        try {
            // A null message falls back to the library's def_error string. Any exception thrown
            // while building or showing the toast is printed and swallowed.
            Toast.makeText(it, message ?: it.getString(R.string.def_error), duration).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun Context?.getTypeface(font: Int): Typeface? = this?.let {
    ResourcesCompat.getFont(it, font)
}

fun Context?.getDrawableRes(drawableRes: Int): Drawable? =
    this?.let {
        ContextCompat.getDrawable(it, drawableRes)
    }

fun Context.getBitmap(id: Int): Bitmap {
    return BitmapFactory.decodeResource(this.resources, id)
}

fun Context.getColorRes(@ColorRes color: Int): Int {
    return AndroidUtils.getColorValue(this, color)
}
