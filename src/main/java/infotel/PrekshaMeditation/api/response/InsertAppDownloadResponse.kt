/*
 * Gson model for the app-download reply: an APIResponse read from the InsertAppDownloadResult key,
 * or null when that key is absent.
 */
package infotel.PrekshaMeditation.api.response

import com.google.gson.annotations.SerializedName

import infotel.PrekshaMeditation.api.response.common.APIResponse

data class InsertAppDownloadResponse(@SerializedName("InsertAppDownloadResult") val insertAppDownloadResult: APIResponse<Any>? = null)
