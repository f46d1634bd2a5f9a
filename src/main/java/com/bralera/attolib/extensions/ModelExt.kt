package com.bralera.attolib.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun Gson.toHashMap(jsonString: String): HashMap<String, String> {
    // The anonymous TypeToken keeps the generic map type at runtime for Gson.
    val typeToken = object : TypeToken<HashMap<String, String>>() {}
    return Gson().fromJson(jsonString, typeToken.type)
}

/**
 * Round-trips through JSON to flatten the receiver into a map.
 */
fun Any.hashMap(): HashMap<String, String> {
    return Gson().toHashMap(Gson().toJson(this))
}
