/*
 * Request body reporting a device, serialized by Gson under the JSON key names given in the
 * annotations.
 */
package infotel.PrekshaMeditation.api.request

import com.google.gson.annotations.SerializedName

/**
 * Only authKey has a non-null default.
 */
data class AppDownload(
    @SerializedName("DeviceType")
    val deviceType: Int? = null,
    @SerializedName("DeviceId")
    val deviceId: String? = null,
    @SerializedName("AuthKey")
    val authKey: String = "YOUR_AUTH_KEY",
    @SerializedName("FirebaseId")
    val firebaseId: String? = null
)
