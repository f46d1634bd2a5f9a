/*
 * Activity and Fragment helpers that launch system intents to view a link, open the app's settings
 * page, show a share chooser and open a store listing. The share and rate helpers catch and print
 * their failures. The link and settings helpers let exceptions propagate. Rating tries the market
 * scheme first and falls back to a web URL, and both intents come from the same private builder.
 */
package com.bralera.attolib.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.fragment.app.Fragment

/**
 * Forwards to the Context version through applicationContext, and a null activity shows nothing.
 */
fun Activity?.showToast(message: String?, duration: Int = 0) = this?.applicationContext.showToast(message, duration)


// OPEN LINK
fun Fragment?.openLink(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // With a null fragment the intent is built but never started.
    this?.startActivity(intent)
}

// Opens this app's page in the system settings, where permissions can be granted
fun Activity.openAppSystemSettings() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

// SHARE APP
fun Activity.shareApp(contentWithLink: String) {
    try {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, contentWithLink)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share using"))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Activity.rateApp() {
    try {
        // Throws ActivityNotFoundException when no app handles the market scheme, and that is what
        // triggers the web fallback below.
        startActivity(rateIntentForUrl("market://details"))
    } catch (e: ActivityNotFoundException) {
        try {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"))
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

}

private fun Activity.rateIntentForUrl(url: String): Intent {
    var intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse(String.format("%s?id=%s", url, packageName))
    )
    // NO_HISTORY keeps the store activity out of the history stack once the user leaves it.
    // MULTIPLE_TASK is combined with a document or reset flag chosen by API level below.
    var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
    } else {
        @Suppress("DEPRECATION")
        flags = flags or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
    }
    intent.addFlags(flags)
    return intent
}
