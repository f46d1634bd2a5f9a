/*
 * Stateless helpers around an Android Context: reading the ANDROID_ID secure setting, resolving a
 * color resource by API level and decoding a bitmap resource, plus a joiner that turns mixed
 * values into comma-separated text.
 */
package com.bralera.attolib

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings

object AndroidUtils {

    fun getDeviceID(context: Context?): String {
        return if (context == null) {
            ""
        } else Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun getColorValue(context: Context, color: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(color)
        } else {
            context.resources.getColor(color)
        }
    }

    fun joinAll(vararg any: Any?): String {
        val stringBuilder = StringBuilder()
        for (obj in any) {
            // A separator goes in only when text is already written and this value is non-blank,
            // so nulls and blanks are skipped: joinAll("a", null, " ", "b") gives "a, b".
            if (stringBuilder.isNotBlank() && obj?.toString()?.isNotBlank() == true) {
                stringBuilder.append(", ")
            }
            obj?.toString()?.trim()?.let { stringBuilder.append(it) }
        }
        return stringBuilder.toString().trim()
    }

    fun getBitmap(context: Context, id: Int): Bitmap {
        return BitmapFactory.decodeResource(context.resources, id)
    }
}
