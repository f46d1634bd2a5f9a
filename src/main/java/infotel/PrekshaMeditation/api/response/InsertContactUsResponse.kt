/*
 * Gson model for the contact-us reply: an APIResponse read from the InsertContactUsResult key, or
 * null when that key is absent.
 */
package infotel.PrekshaMeditation.api.response

import com.google.gson.annotations.SerializedName

import infotel.PrekshaMeditation.api.response.common.APIResponse

data class InsertContactUsResponse(@SerializedName("InsertContactUsResult") val insertContactUsResult: APIResponse<Any>? = null)
