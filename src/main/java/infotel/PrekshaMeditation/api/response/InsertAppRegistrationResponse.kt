/*
 * Gson model for the app-registration reply: an APIResponse read from the
 * InsertAppRegistrationResult key, or null when that key is absent.
 */
package infotel.PrekshaMeditation.api.response

import com.google.gson.annotations.SerializedName

import infotel.PrekshaMeditation.api.response.common.APIResponse

data class InsertAppRegistrationResponse(@SerializedName("InsertAppRegistrationResult") val insertAppRegistrationResult: APIResponse<Any>? = null)
