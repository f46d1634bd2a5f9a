/*
 * Holds one camp entry as Gson reads it from JSON, with each property filled from the key named in
 * its @SerializedName.
 */
package infotel.PrekshaMeditation.models

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String that defaults to null, so a missing key stays null, and fees
 * and duration are kept as text.
 */
data class Camp(
    @SerializedName("Title")
    val title: String? = null,
    @SerializedName("Venue")
    val venue: String? = null,
    @SerializedName("Duration")
    val duration: String? = null,
    @SerializedName("Trainer")
    val trainer: String? = null,
    @SerializedName("Language")
    val language: String? = null,
    @SerializedName("RegistrationFees")
    val registrationFees: String? = null,
    @SerializedName("OrganisedBy")
    val organisedBy: String? = null,
    @SerializedName("ContactNumber")
    val contactNumber: String? = null,
    @SerializedName("ContactNumber2")
    val contactNumber2: String? = null,
    @SerializedName("ContactEmail")
    val contactEmail: String? = null,
    @SerializedName("Website")
    val website: String? = null
)
