/*
 * Holds one center's name, address and contacts as Gson reads them from JSON keys such as
 * CenterName.
 */
package infotel.PrekshaMeditation.models

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable Strings that default to null, so absent keys leave them null.
 */
data class Center(
    @SerializedName("CenterName")
    val centerName: String? = null,
    @SerializedName("Address")
    val address: String? = null,
    @SerializedName("City")
    val city: String? = null,
    @SerializedName("State")
    val state: String? = null,
    @SerializedName("Country")
    val country: String? = null,
    @SerializedName("ContactPerson")
    val contactPerson: String? = null,
    @SerializedName("ContactNo")
    val contactNo: String? = null,
    @SerializedName("ContactEmail")
    val contactEmail: String? = null,
    @SerializedName("Website")
    val website: String? = null
)
