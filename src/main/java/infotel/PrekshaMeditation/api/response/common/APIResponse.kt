package infotel.PrekshaMeditation.api.response.common

import com.google.gson.annotations.SerializedName

/** Common response wrapper for all server API */
data class APIResponse<T>(
    @SerializedName("status_code") var statusCode : String? = null,
    @SerializedName("responsemessage") val message : String?,
    @SerializedName("data") val data : T? = null
)
