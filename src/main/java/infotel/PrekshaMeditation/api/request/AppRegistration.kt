/*
 * Registration request body carrying contact, city and device identifiers, serialized by Gson
 * under the annotated keys.
 */
package infotel.PrekshaMeditation.api.request

import com.google.gson.annotations.SerializedName

/**
 * Every field except authKey defaults to null, and Gson's default settings leave null fields out
 * of the JSON.
 */
data class AppRegistration(
    @SerializedName("MobileNo")
    val mobileNo: String? = null,
    @SerializedName("EmailId")
    val emailId: String? = null,
    @SerializedName("DeviceId")
    val deviceId: String? = null,
    @SerializedName("AuthKey")
    val authKey: String = "YOUR_AUTH_KEY",
    @SerializedName("City")
    val city: String? = null,
    @SerializedName("FirebaseId")
    val firebaseId: String? = null,
    @SerializedName("Name")
    val name: String? = null

)
