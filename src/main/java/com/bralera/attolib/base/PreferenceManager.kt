/*
 * Typed read and write helpers over SharedPreferences, each call opening the named file in private
 * mode. Writers commit through apply, which updates memory at once and writes to disk in the
 * background, so a read right after a write in the same process sees the new value. Objects are
 * stored as Gson JSON strings and read back with a caller-supplied Type, so reads need a Type
 * matching what was saved.
 */
package com.bralera.attolib.base

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

object PreferenceManager{
    fun removeAll(context: Context, filename: String) {
        val prefs: SharedPreferences = context.getSharedPreferences(
            filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        // Clears every key in the file, not just those written through this object.
        editor.clear()
        editor.apply()
    }

    fun saveIntForKey(context: Context, filename: String, key: String, data: Int) {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt(key, data)
        editor.apply()
    }

    fun getIntForKey(context: Context, filename: String, key: String, defaultData: Int): Int {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        // getInt throws ClassCastException if the key holds another type, for example a value
        // saved with saveLongForKey.
        return prefs.getInt(key, defaultData)
    }

    fun saveBooleanForKey(context: Context, filename: String, key: String, data: Boolean) {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putBoolean(key, data)
        editor.apply()
    }

    fun getBooleanForKey(context: Context, filename: String, key: String, defaultData: Boolean): Boolean {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        return prefs.getBoolean(key, defaultData)
    }

    fun saveStringForKey(context: Context, filename: String, key: String, data: String?) {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        // A null data value makes putString remove the key.
        editor.putString(key, data)
        editor.apply()
    }

    fun getStringForKey(context: Context, filename: String, key: String, defaultData: String?): String? {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        return prefs.getString(key, defaultData)
    }

    fun removeForKey(context: Context, filename: String, key: String) {
        val perfs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = perfs.edit()
        editor.remove(key)
        editor.apply()
    }

    fun saveLongForKey(context: Context, filename: String, key: String, data: Long) {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putLong(key, data)
        editor.apply()
    }

    fun getLongForKey(context: Context, filename: String, key: String, defaultData: Long): Long {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        return prefs.getLong(key, defaultData)
    }

    fun <T> saveObjectForKey(context: Context, filename: String, key: String, data: T) {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        // A null object removes the key, so a later getObjectForKey returns null rather than a
        // stale value.
        if (data != null) {
            val gson = Gson()
            val json = gson.toJson(data)
            editor.putString(key, json)
        } else {
            editor.remove(key)
        }
        editor.apply()
    }

    fun <T> getObjectForKey(context: Context, filename: String, key: String, type: Type): T? {
        val prefs: SharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        // A missing key yields null without calling Gson; a stored string that is not valid JSON
        // for the type makes fromJson throw.
        val json: String? = prefs.getString(key, null)
        return if (json != null) {
            val gson = Gson()
            // The result is cast unchecked to T, so the Type passed in must match T, for example
            // object : TypeToken<List<Item>>() {}.type for a List<Item>.
            gson.fromJson(json, type)
        } else {
            null
        }
    }
}
