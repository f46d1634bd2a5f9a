/*
 * Keeps the app's registration record, the push token and a first-time flag in one private
 * preferences file. The registration is stored as an object under the user key, and the token as a
 * string. The flag is a boolean that reads as true until setFirstTimeNotified clears it.
 * shouldInsertAppDownload combines the flag and the token.
 */
package infotel.PrekshaMeditation.sharedprefs

import android.content.Context

import com.bralera.attolib.base.PreferenceManager
import com.google.gson.reflect.TypeToken

import infotel.PrekshaMeditation.api.request.AppRegistration

object LoginUserPrefManager {

    private const val SHARED_PREFERENCES_FILENAME = "PrekshaUserPref"

    private const val FCM_TOKEN = "fcm-token"
    private const val USER = "userType"
    private const val CREDENTIAL = "credential"
    private const val FIRST_TIME = "first-time"

    fun saveRegistration(context: Context?, appRegistration: AppRegistration?) {
        context ?: return
        PreferenceManager.saveObjectForKey(
            context,
            SHARED_PREFERENCES_FILENAME,
            USER,
            appRegistration
        )
    }

    fun getRegistration(context: Context?): AppRegistration? {
        context ?: return null
        return PreferenceManager.getObjectForKey(
            context, SHARED_PREFERENCES_FILENAME, USER,
            object : TypeToken<AppRegistration>() {}.type
        ) as AppRegistration?
    }

    fun saveFCMToken(context: Context, token: String?) {
        PreferenceManager.saveStringForKey(context, SHARED_PREFERENCES_FILENAME, FCM_TOKEN, token)
    }

    /**
     * Returns an empty string for a null context, so callers can trim it and test for emptiness.
     */
    fun getFCMToken(context: Context?): String {
        context ?: return ""
        return PreferenceManager.getStringForKey(context, SHARED_PREFERENCES_FILENAME, FCM_TOKEN, "").toString()
    }

    /**
     * An absent key reads as true, so fresh data counts as first time; a null context gives false.
     */
    private fun isFirstTime(context: Context?): Boolean {
        context ?: return false
        return PreferenceManager.getBooleanForKey(context,
            SHARED_PREFERENCES_FILENAME, FIRST_TIME, true)
    }

    /**
     * After this, isFirstTime reads false, so shouldInsertAppDownload stays false for this stored
     * data.
     */
    fun setFirstTimeNotified(context: Context?) {
        context ?: return
        PreferenceManager.saveBooleanForKey(context,
            SHARED_PREFERENCES_FILENAME, FIRST_TIME, false)
    }

    /**
     * True only while the first-time flag is still set and a non-blank token has been saved. For
     * example, on a first launch before any token is stored, this is false. The == true turns a
     * null context into false.
     */
    fun shouldInsertAppDownload(context: Context?): Boolean = context?.let {
        isFirstTime(it)
                && getFCMToken(it).trim().isNotEmpty()
    } == true
}
