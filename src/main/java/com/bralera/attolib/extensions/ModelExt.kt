package com.bralera.attolib.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun Gson.toHashMap(jsonString: String): HashMap<String, String> {
    // The anonymous TypeToken keeps the generic map type at runtime for Gson.
    val typeToken = object : TypeToken<HashMap<String, String>>() {}
    return Gson().fromJson(jsonString, typeToken.type)
}

/**
 * Flattens the receiver's JSON into a map; a nested object or list is kept as its JSON text.
 */
fun Any.hashMap(): HashMap<String, String> {
    return Gson().toJsonTree(this).asJsonObject.entrySet().associateTo(HashMap()) { (key, value) ->
        key to if (value.isJsonPrimitive) value.asString else value.toString()
    }
}
